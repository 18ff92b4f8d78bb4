package GALTADEX.OPI;

import GALTADEX.OPI.Message.CardServiceResponse;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.ServiceResponse;

import java.util.EventObject;

/**
 * What a FlowManager listener receives for one message of the terminal, and how it answers: the
 * listener sets success, the input type and the input value, which FlowManager turns into the
 * device response.
 */
public class FlowManagerEventArgs extends EventObject
{
    private final String m_XMLData;
    private final CardServiceResponse m_CardServiceResponse;
    private final ServiceResponse m_ServiceResponse;
    private final DeviceRequest m_DeviceRequest;
    private boolean m_Success;
    private DeviceResponseInputType m_DeviceResponseInputType;
    private int m_DeliveredAmount;
    private String m_DeviceResponseInString;
    private boolean m_DeviceResponseInBoolean;
    private final boolean m_Busy = false;

    public FlowManagerEventArgs(Object source, String XMLData, CardServiceResponse cardServiceResponse, ServiceResponse serviceResponse, DeviceRequest deviceRequest,
            boolean success, DeviceResponseInputType deviceResponseInputType, int deliveredAmount, String deviceResponseInString, boolean deviceResponseInBoolean)
    {
        super(source);
        m_XMLData = XMLData;
        m_CardServiceResponse = cardServiceResponse;
        m_ServiceResponse = serviceResponse;
        m_DeviceRequest = deviceRequest;
        m_Success = success;
        m_DeviceResponseInputType = deviceResponseInputType;
        m_DeliveredAmount = deliveredAmount;
        m_DeviceResponseInString = deviceResponseInString;
        m_DeviceResponseInBoolean = deviceResponseInBoolean;
    }

    public final DeviceRequest getDeviceRequest()
    {
        return m_DeviceRequest;
    }

    public final boolean getSuccess()
    {
        return m_Success;
    }

    public final void setSuccess(boolean success)
    {
        m_Success = success;
    }

    public final DeviceResponseInputType getDeviceResponseInputType()
    {
        return m_DeviceResponseInputType;
    }

    public final void setDeviceResponseInputType(DeviceResponseInputType deviceResponseInputType)
    {
        m_DeviceResponseInputType = deviceResponseInputType;
    }

    public final int getDeliveredAmount()
    {
        return m_DeliveredAmount;
    }

    public final void setDeliveredAmount(int deliveredAmount)
    {
        m_DeliveredAmount = deliveredAmount;
    }

    public final double getDeliveredAmount_double()
    {
        return m_DeliveredAmount;
    }

    public final String getDeviceResponseInString()
    {
        return m_DeviceResponseInString;
    }

    public final void setDeviceResponseInString(String deviceResponseInString)
    {
        m_DeviceResponseInString = deviceResponseInString;
    }

    public final boolean getDeviceResponseInBoolean()
    {
        return m_DeviceResponseInBoolean;
    }

    public final void setDeviceResponseInBoolean(boolean deviceResponseInBoolean)
    {
        m_DeviceResponseInBoolean = deviceResponseInBoolean;
    }

    public final boolean getBusy()
    {
        return m_Busy;
    }
}
