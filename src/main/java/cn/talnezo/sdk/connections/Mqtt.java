package cn.talnezo.sdk.connections;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class Mqtt {
	private String host;
	private int port;
	private String username;
	private String password;
	private MqttClient mqttClient;

	public Mqtt(String host,int port,String username,String password) throws Exception {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;

		initMqttClient();
	}

	public MqttClient getMqttClient() {
		return mqttClient;
	}

	/**
	 * Only an existing, connected client skips the work; when called from the constructor the
	 * field is still null, so a connection is always attempted.
	 */
	private void initMqttClient() throws Exception {
		if(mqttClient!=null && mqttClient.isConnected())
			return ;

		String broker      = "tcp://"+host+":"+port;
		MemoryPersistence persistence = new MemoryPersistence();

		MqttClient mqClient = new MqttClient(broker,"sdk"+System.currentTimeMillis(),persistence);

		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(true);
		options.setUserName(username);
		options.setPassword(password.toCharArray());
		options.setAutomaticReconnect(true);
		// Reconnect attempts are at most 1000 ms apart, the connect timeout is 10 s and the
		// keep-alive interval is 20 s.
		options.setMaxReconnectDelay(1000);
		options.setConnectionTimeout(10);
		options.setKeepAliveInterval(20);


		try {
			mqClient.connect(options);
		} catch (Exception e) {
			// A client that never connected is closed here, not left to the caller.
			mqClient.close();
			throw e;
		}

		this.mqttClient = mqClient;
	}

	public void destroyMqttClient() throws Exception {
		if(mqttClient!=null && mqttClient.isConnected())
			mqttClient.disconnect();
		// Closing also ends an automatic reconnect that is still waiting.
		if(mqttClient!=null)
			mqttClient.close();
	}

	public void send(String topic,int qos,byte[] data ) throws Exception {
		MqttMessage message = new MqttMessage(data);
		message.setQos(qos);
		mqttClient.publish(topic,message);
	}

	/**
	 * setCallback replaces any earlier callback, so the most recent one receives messages for
	 * every topic subscribed so far.
	 */
	public void receive(String topic,MqttCallback callback) throws Exception {
		mqttClient.setCallback(callback);
		mqttClient.subscribe(topic);
	}
}
