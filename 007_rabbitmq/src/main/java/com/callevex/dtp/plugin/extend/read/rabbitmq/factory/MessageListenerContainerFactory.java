/*
 * Declares how a listener container is built from a connection factory, leaving the container type
 * to implementations.
 */
package com.callevex.dtp.plugin.extend.read.rabbitmq.factory;

import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.listener.AbstractMessageListenerContainer;

public interface MessageListenerContainerFactory {

    AbstractMessageListenerContainer createMessageListenerContainer(ConnectionFactory connectionFactory);

}
