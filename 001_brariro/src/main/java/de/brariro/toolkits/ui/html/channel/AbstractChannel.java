/*
 * Base for channels that keep a table of endpoints and route messages between them and the other
 * side. Endpoints registered by numeric ref and by component name share one map, and each is told
 * its channel when it is added. Outgoing calls are packed with Messages.create and handed to
 * sendObject, which subclasses provide. Incoming JSON arrays are split into single messages, and
 * each message goes to the endpoint found by its ref, or by component name when its op is "!".
 */
package de.brariro.toolkits.ui.html.channel;

import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.pattern.systemLog.SystemLog;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractChannel implements IChannel {

	/**
	 * Integer refs are boxed, so ref 5 and component name "5" are separate keys.
	 */
	private Map<Object, IChannel.IEndpoint> endpoints;

	public AbstractChannel() {
		endpoints = new HashMap<>();
	}

	@Override
	public void dispose() {
		// The values are copied first, so an endpoint's dispose can remove itself from the map
		// without disturbing this loop.
		IChannel.IEndpoint[] ep = endpoints.values().toArray(new IChannel.IEndpoint[endpoints.size()]);
		for (IChannel.IEndpoint p : ep)
			p.dispose();
	}

	@Override
	public void add(int ref, IChannel.IEndpoint endpoint) {
		endpoint.setChannel(this);
		endpoints.put(ref, endpoint);
	}

	@Override
	public void remove(int ref, IChannel.IEndpoint endpoint) {
		// The two-argument remove drops the entry only if that ref still maps to this endpoint.
		endpoints.remove(ref, endpoint);
	}

	@Override
	public void add(String componentName, IChannel.IMultiEndpoint endpoint) {
		endpoint.setChannel(this);
		endpoints.put(componentName, endpoint);
	}

	@Override
	public void remove(String componentName, IChannel.IMultiEndpoint endpoint) {
		endpoints.remove(componentName, endpoint);
	}

	@Override
	public IChannel.IEndpoint getEndpoint(int ref) {
		// A ref with no registered endpoint falls back to Objects.getProxy.
		return endpoints.containsKey(ref) ? endpoints.get(ref) : Objects.getProxy(ref);
	}

	@Override
	public IChannel.IMultiEndpoint getEndpoint(String componentName) {
		return (IChannel.IMultiEndpoint) endpoints.get(componentName);
	}

	@Override
	public synchronized void send(IChannel.ISimpleEndpoint endpoint, String op, Object... args) {
		sendObject(Messages.create(endpoint.chRef(), op, args));
	}

	@Override
	public synchronized void send(int ref, String op, Object... args) {
		sendObject(Messages.create(ref, op, args));
	}

	protected void receiveObjectArray(Object msg) {
			// Anything that is not a JSON array is ignored.
			if (Json.isJsonArray(msg))
				Json.forEachIdx(msg, i -> receiveObject(Json.get(msg, i)));

	}

	protected void receiveObject(Object scr) {
		int ref = Messages.getRef(scr);
		String op = Messages.op(scr);
		IChannel.IEndpoint endpoint;
		// Op "!" addresses a multi-endpoint by the component name that Messages.s0 reads from the
		// message, rather than by ref.
		if ("!".equals(op))
			endpoint = getEndpoint(Messages.s0(scr));
		else
			endpoint = getEndpoint(ref);
		if (endpoint != null && op != null) {
			endpoint.chReceive(ref, op, scr);
		} else
			SystemLog.error("Could not find endpoint:", ref, op);
	}

}
