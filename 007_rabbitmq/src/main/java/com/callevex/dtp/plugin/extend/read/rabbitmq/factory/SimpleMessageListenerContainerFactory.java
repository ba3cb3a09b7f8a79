/*
 * Builds a SimpleMessageListenerContainer for the one queue and the one listener fixed at
 * construction. The container is returned unstarted, so consuming begins only when the caller
 * starts it.
 */
package com.callevex.dtp.plugin.extend.read.rabbitmq.factory;

import org.springframework.amqp.core.MessageListener;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.listener.AbstractMessageListenerContainer;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;

public class SimpleMessageListenerContainerFactory implements MessageListenerContainerFactory {

    private String queueName;

    public SimpleMessageListenerContainerFactory(MessageListener messageListener, String queueName) {
        this.messageListener = messageListener;
        this.queueName = queueName;
    }

    private final MessageListener messageListener;

    @Override
    public AbstractMessageListenerContainer createMessageListenerContainer(ConnectionFactory connectionFactory) {
        // 创建SimpleMessageListenerContainer实例
        SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(connectionFactory);
        // 设置监听的队列
        container.setQueueNames(queueName);
        // 向监听器暴露channel
        container.setExposeListenerChannel(true);
        // 设置每个消费者预取的消息数
        container.setPrefetchCount(20);
        // Five consumers each prefetch up to 20 messages, so up to 100 unacknowledged messages can
        // be outstanding, and onMessage runs on several threads at once.
        container.setConcurrentConsumers(5);
        container.setMessageListener(messageListener);
        return container;
    }
}
