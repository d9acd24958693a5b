package de.brariro.toolkits.ui.html.channel;

import de.brariro.toolkits.ui.tlk.controls.TlkObject;

/**
 * Base class for proxy objects.
 */
public class  Proxy extends TlkObject implements IChannel.IProxy {

	private int __ref;
	private IChannel __channel;
  
    public Proxy(Object parent, int type) {
    	super(type);
    	// The reference and then the channel must be set before registration and the "!" send,
    	// because both read them.
    	__ref = Objects.__nextId();
    	 
    	__channel = parent instanceof Proxy ? ((Proxy)parent).__channel : null;
    	Objects.add(this.chRef(), this);
    	// Without a Proxy parent the channel stays null, so no creation message goes out.
    	this.chSend("!", this.getClass().getSimpleName(), parent instanceof Proxy ? parent : null, type);
    }
    
    public Proxy(int ref, TextChannel channel, int type) {
    	super(type);
    	
    	__ref = ref ;
    	__channel = channel;
    	if (__channel != null && ref < 0)
    		__channel.add(chRef(), this);
    	else
    		Objects.add(chRef(), this);
    }
    
    @Override
	public void dispose() {
		if (isDisposed())
			return;
		
		super.dispose();
		
		// "#" is sent before unregistering, and the isDisposed check above keeps it from being
		// sent twice.
		this.chSend("#");
		if (__channel != null && chRef() < 0)
			__channel.remove(chRef(), this);
		else
			Objects.remove(chRef(), this);
	}
    
    protected void accessFinsished() {
    	chFlush();
	}

	@Override
    public int chRef() {
    	return __ref ;
    }
    
    @Override
    public void chReceive(int ref, String op, Object p) {
     
	}
	
    @Override
    public final void chSend(String op, Object...p) {
    	if (__channel != null)
    		__channel.send(this, op, p);
    }
    
    @Override
	public void chSendObject(Object object) {
    	if (__channel != null)
    		__channel.sendObject(object);
	}
    
    @Override
    public final void chFlush() {
    	if (__channel != null)
    		__channel.flush();
    }
    
    @Override
	public void setChannel(IChannel channel) {
    	__channel = channel;
	}
    
    @Override
	public IChannel getChannel() {
		return __channel;
	}
}
