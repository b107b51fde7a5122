package cn.talnezo.sdk.connections;

import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

/**
 * Holds one AMQP connection that is opened inside the constructor, as Mqtt does, so a failed
 * connect makes construction throw.
 */
public class Amqp {
	private final Connection connection;

	public Amqp(String host, int port, String username, String password) throws Exception {
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost(host);
		factory.setPort(port);
		factory.setUsername(username);
		factory.setPassword(password);
		factory.setAutomaticRecoveryEnabled(true);

		this.connection = factory.newConnection();
	}

	public Connection getConnection() {
		return connection;
	}

	public void destroyRabbitClient() throws Exception {
		if (connection.isOpen())
			connection.close();
	}
}
