/*
 * Builds a CachingConnectionFactory from the given host, port, virtual host and credentials. It
 * caches several connections, each with up to 100 cached channels, rather than sharing one
 * connection. Simple publisher confirms and returns are turned on as well, although the reader in
 * this package only consumes. Each call creates a new factory, which the caller must destroy.
 */
package com.callevex.dtp.plugin.extend.read.rabbitmq.factory;

import com.callevex.dtp.plugin.extend.read.rabbitmq.properties.RabbitmqProperties;

import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;

public class ConnectionFactoryBuilder {

    public static CachingConnectionFactory builder(RabbitmqProperties properties) {
        CachingConnectionFactory connectionFactory = new CachingConnectionFactory();
        // 设置rabbitmq服务器的基本信息
        connectionFactory.setUsername(properties.getUserName());
        connectionFactory.setPassword(properties.getPassword());
        connectionFactory.setPort(properties.getPort());
        connectionFactory.setHost(properties.getHost());
        connectionFactory.setVirtualHost(properties.getVhost());
        // 设置rabbitmq的连接模式
        // 缓存模式， 有两种选择
        // 一种是CONNECTION模式， 即缓存多个连接，每个连接创建若干channel缓存
        // 二种是CHANNEL模式， 只缓存一个connection，每个connection创建若干channel缓存
        connectionFactory.setCacheMode(CachingConnectionFactory.CacheMode.CONNECTION);
        // 设置rabbitmq的确认方式
        connectionFactory.setPublisherConfirmType(CachingConnectionFactory.ConfirmType.SIMPLE);
        // 设置是否开启生产者监听
        connectionFactory.setPublisherReturns(true);
        // 设置缓存的channel的个数
        connectionFactory.setChannelCacheSize(100);
        return connectionFactory;
    }

}
