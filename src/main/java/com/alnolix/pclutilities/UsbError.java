package com.alnolix.pclutilities;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.util.Pair;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Holds the latest USB error state and notifies listeners when it changes.
 */
public class UsbError
{
  private final static String TAG         = "PCLUTIL_2.16.01" + "-" + "UsbError";

  public enum Type
  {
    /**
     * USB_NO_ERROR is the initial state set by the constructor.
     */
    USB_NO_ERROR, USB_HAS_NOT_PERMISSION, USB_CAN_NOT_READ, USB_NO_RESPONSE, USB_RESPONSE_TOO_LONG

  }
  private PropertyChangeSupport mPropertyChangeSupport;

  private Event mEvent;


  public UsbError()
  {
    mPropertyChangeSupport = new PropertyChangeSupport(this);
    mEvent = new Event(Type.USB_NO_ERROR,null,null);
  }

  /**
   * Add EventListener that listen to any UsbError Event.
   * @param listener instance of EventListener class which implement callback method EventListener.onUsbErrorEvent( UsbError.Type type, UsbDevice device, String message )
   */
  void addEventListener(EventListener listener) {
    mPropertyChangeSupport.addPropertyChangeListener(listener);
  }

  /**
   * Remove EventListener from EventListener list.
   * @param listener listener to remove
   */
  void removeEventListener(EventListener listener) {
    mPropertyChangeSupport.removePropertyChangeListener(listener);
  }


  /**
   * Class event.
   * Object composed of two elements, type and information.
   * Message is the human readable message.
   */
  public static class Event extends Pair<Type, Pair<UsbDevice,String>>
  {
    public Event(Type type, UsbDevice device, String message)
    {
      super(type, new Pair<>(device, message));
    }

    public Type getType()
    {
      return first;
    }
    public UsbDevice getDevice()
    {
      return second.first;
    }
    public String getMessage()
    {
      return second.second;
    }
  }

  void setInfo(Type type,UsbDevice device, String message)
  {
    Event event = new Event(type,device,message);
    Log.w(TAG, event.toString());
    setInfo(event);
  }

  void setInfo(Event event)
  {
    Event oldState = mEvent;
    mEvent = event;
    // PropertyChangeSupport skips notification when old and new values are equal and non-null, so
    // an identical event reported twice reaches listeners only once.
    mPropertyChangeSupport.firePropertyChange("error", oldState, event);
  }

  public Event getInfo()
  {
    return mEvent;
  }

  /**
   * Subclasses override either onUsbErrorEvent overload; callbacks always run on the main thread.
   */
  public static abstract class EventListener implements PropertyChangeListener
  {
    private final Handler mHandler;

    public EventListener()
    {
      // Bound to the main looper at construction, so listeners may be created on any thread.
      mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Event changed internal callback
     * @param evt Object representing the class Event
     */
    @Override
    public final void propertyChange(final PropertyChangeEvent evt)
    {
      mHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          onUsbErrorEvent( (Event)evt.getNewValue() );
        }
      });
    }

    protected void onUsbErrorEvent(Event event) {
      onUsbErrorEvent( event.getType(),event.getDevice(),event.getMessage() );
    }
    /**
     * Event available callback
     * @param type   Type of the event
     * @param device UsbDevice corresponding to the event
     * @param message Message which is human readable string
     */
    protected void onUsbErrorEvent( Type type,UsbDevice device,String message) {

    }

  }
}
