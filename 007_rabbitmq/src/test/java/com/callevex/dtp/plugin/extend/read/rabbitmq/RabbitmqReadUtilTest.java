/*
 * Tests the RabbitMQ loader against a local broker. properties declares a new auto-delete queue,
 * publishes the given messages and returns settings that point at it. load returns a LoadCallBack,
 * so each case polls its status with awaitEnd and closes it in finally. The cases check that JSON
 * messages are stored, that a bad row ends the load with ERROR, and that close stops the loader's
 * waiting loop.
 */
package com.callevex.dtp.plugin.extend.read.rabbitmq;

import com.callevex.dtp.plugin.extend.read.common.TestDatabase;
import com.callevex.dtp.plugin.extend.read.rabbitmq.properties.RabbitmqProperties;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * Needs a RabbitMQ broker on localhost:5672 with the guest user (see README).
 */
class RabbitmqReadUtilTest {

    @Test
    void loadsTheJsonMessagesOfTheQueue() throws Exception {
        DataSource dataSource = TestDatabase.create("CREATE TABLE person(id INT PRIMARY KEY, name VARCHAR(20))");
        // the last row's keys iterate in another order than the first row's
        LoadCallBack callBack = new RabbitmqReadUtil().load(properties("{\"id\":1,\"name\":\"a\"}",
                "[{\"id\":2,\"name\":\"b\"},{\"id\":3,\"name\":\"c\"}]", "not json",
                "{\"id\":4,\"name\":\"d\",\"note\":\"x\"}"), dataSource, "person", null);
        try {
            awaitEnd(callBack);
            assertEquals(LoadCallBack.SUCCESS, callBack.getStatus());
            // The messages mix a single object, an array of two objects, a text that is not JSON
            // and an object with an extra key. Expecting ids 1 to 4 means arrays are split into
            // rows and the non-JSON message is passed over without failing the load.
            assertEquals(Arrays.asList("1|a", "2|b", "3|c", "4|d"),
                    TestDatabase.rows(dataSource, "SELECT id, name FROM person ORDER BY id"));
        } finally {
            callBack.close();
        }
    }

    @Test
    void aFailingRowEndsTheLoadWithError() throws Exception {
        DataSource dataSource = TestDatabase.create("CREATE TABLE person(id INT PRIMARY KEY, name VARCHAR(20))");
        // The id x cannot go into the INT key, so the test expects ERROR with only row 1 stored.
        LoadCallBack callBack = new RabbitmqReadUtil().load(properties("{\"id\":1,\"name\":\"a\"}",
                "[{\"id\":\"x\",\"name\":\"b\"},{\"id\":3,\"name\":\"c\"}]"), dataSource, "person", null);
        try {
            awaitEnd(callBack);
            // past the 10 s pause after the failed pass, with a row still buffered
            Thread.sleep(11000);
            assertEquals(LoadCallBack.ERROR, callBack.getStatus());
            assertEquals(Collections.singletonList("1|a"), TestDatabase.rows(dataSource, "SELECT id, name FROM person"));
        } finally {
            callBack.close();
        }
    }

    @Test
    void closeEndsTheWaitingLoop() throws Exception {
        // The queue is empty and the database has no person table, so nothing arrives for the loop
        // to process; close alone has to end it.
        LoadCallBack callBack = new RabbitmqReadUtil().load(properties(), TestDatabase.create(), "person", null);
        callBack.close();
        // Polls up to 50 times at 100 ms, about 5 seconds, for the loop to stop.
        for (int i = 0; i < 50 && loopRuns(); i++) {
            Thread.sleep(100);
        }
        assertFalse(loopRuns());
    }

    private static RabbitmqProperties properties(String... messages) throws Exception {
        String queue = "load-" + UUID.randomUUID();
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("localhost");
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            // The queue is not durable, not exclusive, and auto-deleted once its last consumer
            // leaves. The publishing connection never consumes, so the queue is still there when
            // the loader connects.
            channel.queueDeclare(queue, false, false, true, null);
            for (String message : messages) {
                // Publishing to the default exchange with the queue name as routing key puts each
                // message directly into that queue.
                channel.basicPublish("", queue, null, message.getBytes(StandardCharsets.US_ASCII));
            }
        }
        RabbitmqProperties properties = new RabbitmqProperties();
        properties.setHost("localhost");
        properties.setPort(5672);
        properties.setUserName("guest");
        properties.setPassword("guest");
        properties.setVhost("/");
        properties.setQueueName(queue);
        return properties;
    }

    private static void awaitEnd(LoadCallBack callBack) throws InterruptedException {
        // Polls every 500 ms, up to 120 times or about 60 seconds, until the status is SUCCESS or
        // ERROR. On a time-out it returns without error, and the caller's assertion then fails.
        for (int i = 0; i < 120 && callBack.getStatus() != LoadCallBack.SUCCESS
                && callBack.getStatus() != LoadCallBack.ERROR; i++) {
            Thread.sleep(500);
        }
    }

    /**
     * True while any thread has a stack frame whose class name is exactly RabbitmqReadUtil. Frames
     * of its nested classes have other class names and are not counted.
     */
    private static boolean loopRuns() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().equals(RabbitmqReadUtil.class.getName()));
    }
}
