/*
 * Lazily created singleton that holds text listeners and passes each notified string to every one
 * of them in registration order.
 */
package im.yixin.qiye.module.session.helper;

import java.util.ArrayList;
import java.util.List;

public class SessionListenerHub {
    public interface TextListener {
    	void onNotify(String text);
    }
    
	private static SessionListenerHub instance;
	public static SessionListenerHub getInstance() {
		if(instance == null) {
			instance = new SessionListenerHub();
		}
        return instance;
	}
    
	private List<TextListener> listeners = new ArrayList<>();
	
	/**
	 * Adding a listener twice makes it get called twice, and each removal drops one occurrence.
	 */
	public void setListenerRegistered(TextListener listener, boolean registered) {
		if(registered) {
			listeners.add(listener);
		} else {
			listeners.remove(listener);
		}
	}

	public void notifyListeners(String text) {
		for(TextListener listener : listeners) {
			listener.onNotify(text);
		}
	}
}
