/*
 * Contract between a channel and the endpoints it carries messages for. Simple endpoints and
 * proxies report their own ref, which send(ISimpleEndpoint, ...) uses to address them. Multi
 * endpoints are registered under a component name, so the target ref is given with each send.
 */
package de.brariro.toolkits.ui.html.channel;

public interface IChannel {

	interface IEndpoint {

		void dispose();

		void chReceive(int ref, String op, Object scr);

		void chSendObject(Object message);

		void chFlush();

		void setChannel(IChannel channel);

		IChannel getChannel();
	}

	interface IProxy extends ISimpleEndpoint {
	}

	interface ISimpleEndpoint extends IEndpoint {

		void chSend(String op, Object... data);

		int chRef();
	}

	interface IMultiEndpoint extends IEndpoint {

		void chSend(int ref, String op, Object... data);
	}

	void dispose();

	void send(int ref, String op, Object... data);

	void send(ISimpleEndpoint e, String op, Object... data);

	void sendObject(Object msg);

	void flush();

	void add(int ref, IEndpoint e);

	void add(String componentName, IMultiEndpoint e);

	void remove(int ref, IEndpoint e);

	void remove(String componentName, IMultiEndpoint e);

	IEndpoint getEndpoint(int ref);

	IMultiEndpoint getEndpoint(String componentName);

}
