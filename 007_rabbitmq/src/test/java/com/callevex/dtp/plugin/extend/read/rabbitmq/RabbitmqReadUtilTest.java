package com.callevex.dtp.plugin.extend.read.rabbitmq;

import com.callevex.dtp.plugin.extend.read.common.TestDatabase;
import com.callevex.dtp.plugin.extend.read.rabbitmq.properties.RabbitmqProperties;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Needs a RabbitMQ broker on localhost:5672 with the guest user (see README).
 */
class RabbitmqReadUtilTest {

    @Test
    void loadsTheJsonMessagesOfTheQueue() throws Exception {
        String queue = "load-" + UUID.randomUUID();
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("localhost");
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            channel.queueDeclare(queue, false, false, true, null);
            for (String message : new String[]{"{\"id\":1,\"name\":\"a\"}",
                    "[{\"id\":2,\"name\":\"b\"},{\"id\":3,\"name\":\"c\"}]", "not json"}) {
                channel.basicPublish("", queue, null, message.getBytes(StandardCharsets.US_ASCII));
            }
        }
        DataSource dataSource = TestDatabase.create("CREATE TABLE person(id INT PRIMARY KEY, name VARCHAR(20))");
        RabbitmqProperties properties = new RabbitmqProperties();
        properties.setHost("localhost");
        properties.setPort(5672);
        properties.setUserName("guest");
        properties.setPassword("guest");
        properties.setVhost("/");
        properties.setQueueName(queue);

        LoadCallBack callBack = new RabbitmqReadUtil().load(properties, dataSource, "person", null);
        try {
            for (int i = 0; i < 120 && callBack.getStatus() != LoadCallBack.SUCCESS; i++) {
                Thread.sleep(500);
            }
            assertEquals(LoadCallBack.SUCCESS, callBack.getStatus());
            assertEquals(Arrays.asList("1|a", "2|b", "3|c"), TestDatabase.rows(dataSource, "SELECT id, name FROM person ORDER BY id"));
        } finally {
            callBack.close();
        }
    }
}
