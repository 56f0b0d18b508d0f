package de.jaltavik.mobile.android.base.application;

import java.util.Vector;

/**
 * The Class Room2.
 */
public class Room2 {
    
    /** The Constant TAG. */
    private static final String TAG = Room2.class.getName();

    /** The sequence. */
    public int sequence;
    
    /** The max users. */
    public int maxUsers;
    
    /** The current users. */
    public int currentUsers;
    
    /** The state. */
    public int state;
    
    /** The quality. */
    public int quality;
    
    /** The owner id. */
    public String ownerId;

    /** The members. */
    public final Vector<User> members = new Vector<>();
    
    /** The observers. */
    public final Vector<Observer> observers = new Vector<>();
    
    /** The listeners. */
    public final Vector<Attendee> listeners = new Vector<>();
    
    /** The room name. */
    public String roomName;
    
    /** The stream name. */
    public String streamName;
    
    /** The owner url. */
    public String ownerUrl;
    
    /** The owner name. */
    public String ownerName;
    
    /** The language. */
    public String language;

    /**
     * Notify observers.
     */
    public final void notifyObservers() {
        new StringBuilder("notifying ")
            .append(this.observers.size()).append(" observers.");
        // Observers run in the order they were added. One that registers another observer during
        // onChanged causes ConcurrentModificationException.
        for (Observer observer : this.observers) {
            observer.onChanged();
        }
    }

    /**
     * Adds the observer.
     *
     * @param observer the observer
     */
    public final void addObserver(Observer observer) {
        // Duplicates by equals are ignored, so an observer is called once per notification.
        if (!this.observers.contains(observer)) {
            this.observers.add(observer);
        }
    }

    /**
     * The Interface Observer.
     */
    public interface Observer {
        
        /**
         * On changed.
         */
        void onChanged();
    }
}
