/*
 * Settings object for the RabbitMQ loader: broker host and port, login user and password, virtual
 * host, and the queue to consume from. Each field is unset until its setter is called, and the
 * test sets all six.
 */
package com.callevex.dtp.plugin.extend.read.rabbitmq.properties;

/**
 * rabbitmq 连接与队列配置
 */
public class RabbitmqProperties {

    private String host;

    /**
     * Stays 0 until it is set, because it is a primitive int.
     */
    private int port;

    private String userName;

    private String password;

    private String vhost;

    private String queueName;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVhost() {
        return vhost;
    }

    public void setVhost(String vhost) {
        this.vhost = vhost;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }
}
