/*
 * Receives Paho MQTT client callbacks and prints a marker line for a lost connection, a finished
 * delivery and each arrived message. For an arrival it also decodes the payload, builds a topic,
 * QoS and retained summary, and fills an Android Message with what set to 1.
 */
package com.veldelia.android.eipush;

import android.os.Message;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttCallbackHandler implements MqttCallback {

	

	@Override

	public void connectionLost(Throwable cause) {

		System.out.println("connectionLost----------");

	}



	@Override

	public void deliveryComplete(IMqttDeliveryToken token) {

		System.out.println("deliveryComplete---------" + token.isComplete());



	}



	@Override

	public void messageArrived(String topicName, MqttMessage message) throws Exception {

		String payload = new String(message.getPayload());

		String messageInfo = topicName + ";qos:" + message.getQos() + ";retained:" + message.isRetained();

		System.out.println("messageArrived----------");

		Message msg = new Message();

		msg.what = 1;

		msg.obj = message.toString();



	}

}
