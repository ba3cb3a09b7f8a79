/*
 * Consumes messages from one RabbitMQ queue and turns each JSON object, or each object in a JSON
 * array, into a key-to-string map. The maps are buffered in a bounded deque, and the database
 * writer pulls them out as String arrays through next(). The constructor builds the connection
 * factory and listener container, but consuming begins only with start(); close() destroys both.
 * The column headers are fixed by the first map received and order every later row. Listener
 * threads fill the deque while the loader thread drains it, so the deque and the headers are the
 * state they share.
 */
package com.callevex.dtp.plugin.extend.read.rabbitmq;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson2.JSON;
import com.callevex.dtp.plugin.extend.read.rabbitmq.factory.ConnectionFactoryBuilder;
import com.callevex.dtp.plugin.extend.read.rabbitmq.factory.SimpleMessageListenerContainerFactory;
import com.callevex.dtp.plugin.extend.read.rabbitmq.properties.RabbitmqProperties;
import com.callevex.dtp.plugin.writer.databaseWriter.service.IBlockStreamReader;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageListener;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.listener.AbstractMessageListenerContainer;
import org.springframework.util.StringUtils;

public class RabbitmqStreamReader implements MessageListener, IBlockStreamReader {

    private final AbstractMessageListenerContainer container;

    private final RabbitmqProperties properties;

    private CachingConnectionFactory connectionFactory;

    public RabbitmqStreamReader(RabbitmqProperties rabbitmqProperties) {
        this.properties = rabbitmqProperties;
        SimpleMessageListenerContainerFactory factory = new SimpleMessageListenerContainerFactory(this, rabbitmqProperties.getQueueName());
        connectionFactory = ConnectionFactoryBuilder.builder(rabbitmqProperties);
        container = factory.createMessageListenerContainer(connectionFactory);
    }

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * With 100000 maps buffered, put() blocks the listener thread until next() drains a row.
     */
    private final BlockingDeque<Map<String, String>> caches = new LinkedBlockingDeque<>(100000);

    /**
     * Volatile so the double-checked set in setHeaders is seen by the loader thread. It is null
     * until the first valid message arrives, and getHead returns that null until then.
     */
    private volatile String[] headers;

    public void start() {
        logger.info("消息监听器已经启动，监听{}队列信息", properties.getQueueName());
        container.start();
    }

    public boolean hasMessage() {
        return !caches.isEmpty();
    }

    @Override
    public void onMessage(Message message) {
        // 解析数据，然后放置到阻塞队列中
        byte[] body = message.getBody();
        // JSON text is decoded as UTF-8.
        String json = new String(body, StandardCharsets.UTF_8);
        // A body that is empty or only whitespace is dropped without a log entry.
        if (StringUtils.hasText(json)) {
            // 需要判断json的合法性， 目前只支持两种格式的json，一种是数组json，一种是map格式的json
            try {
                // A top-level object gives one row. An array gives one row per element, in array
                // order.
                if (JSON.isValidObject(json)) {
                    // {}
                    JSONObject jsonObject = JSONObject.parseObject(json);
                    Map<String, String> maps = jsonObjectToMap(jsonObject);
                    setHeaders(maps);
                    caches.put(maps);
                } else if (JSON.isValidArray(json)) {
                    // []
                    JSONArray jsonArray = JSONArray.parseArray(json);
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject in = jsonArray.getJSONObject(i);
                        Map<String, String> maps = jsonObjectToMap(in);
                        setHeaders(maps);
                        caches.put(maps);
                    }
                } else {
                    logger.debug("rabbitmq 消息格式不合法，已经自动忽略 ：{}", json);
                }
            } catch (Exception e) {
                // Any exception lands here, including an interrupt during a blocking put, and is
                // logged as a parse failure. Rows from an array that were already put stay
                // buffered, and the remaining elements are dropped.
                logger.error("消息解析失败，不是标准的json数据：\n" + json);
            }
        }

    }

    /**
     * Headers come from the first map's key set in HashMap iteration order, not JSON order. For
     * example, if the first row has keys a and b and a later row is {"a":1,"c":2}, the later row
     * yields [1, null] and c is dropped.
     */
    private void setHeaders(Map<String, String> maps) {
        if (headers == null) {
            synchronized (RabbitmqStreamReader.class) {
                // The second check inside the lock stops two concurrent consumers from both
                // setting headers. The lock is on the class, so it is shared by every reader
                // instance.
                if (headers == null) {
                    headers = maps.keySet().toArray(new String[0]);
                }
            }
        }
    }

    private Map<String, String> jsonObjectToMap(JSONObject object) {
        Map<String, String> maps = new HashMap<>();
        Set<String> keys = object.keySet();
        for (String key : keys) {
            // getString stores non-string values, such as numbers, in their string form.
            maps.put(key, object.getString(key));
        }
        return maps;
    }

    @Override
    public String[] getHead() {
        return headers;
    }

    @Override
    public String getValue(String[] row, String column) {
        return null;
    }

    @Override
    public String[] next() {
        try {
            // Waits up to one second and returns null on timeout, which the caller treats as no
            // row. headers is already set here, because setHeaders runs before every put.
            Map<String, String> poll = caches.poll(1, TimeUnit.SECONDS);
            if (poll == null) {
                return null;
            }
            // Values come out in the order of the headers; a key the row lacks gives null.
            String[] row = new String[headers.length];
            for (int i = 0; i < headers.length; i++) {
                row[i] = poll.get(headers[i]);
            }
            return row;
        } catch (InterruptedException e) {
            logger.error("获取阻塞队列中数据异常，异常信息为：" + e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    public boolean hasNext() {
        return !caches.isEmpty();
    }

    public void close() {
        // The container stops first so its consumers release their channels before the factory
        // closes the connections.
        container.destroy();
        connectionFactory.destroy();
    }
}
