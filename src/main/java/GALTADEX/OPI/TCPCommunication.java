/*
 * Exchanges length-framed messages with a peer over two TCP sockets. Channel 0 is an outgoing
 * client connection: requests are sent on it and responses are read back from it. Channel 1 is a
 * local listener: each accepted connection delivers one request and receives one response before
 * it is closed. Every message on both channels is a 4-byte big-endian length followed by the
 * payload. InitializeChannels must run before any send or wait, because the sockets and the
 * listener stay null until then; after that, the shared status field records the last event on
 * either channel.
 */
package GALTADEX.OPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.GregorianCalendar;

/**
 * Cette classe encapsule la communication Internet avec une autre OPI
 */
public class TCPCommunication {
	/**
	 * Cette enum définit les états possible d'une communication Internet 
	 */
	public enum TCPCommunicationStatus
	{
		/** Le canal de communication TCP/IP n'a pas été défini */
		Idle,
		/** Les canaux de communication TCP/IP ont été définis */
		ChannelsReady,
		/** Une requête a été envoyée via le canal 0 */
		Channel0RequestSent,
		/** Une requête a été reçue via le canal 1 */
		Channel1RequestReceived,
		/** Une réponse a été envoyée via le canal 1 */
		Channel1ResponseSent,
		/** Une réponse a été reçue via le canal 0 */
		Channel0ResponseReceived,
		/** Une erreur a eu lieu */
		Error;
		/**
		 * The value is the declaration position, so reordering the constants changes every number
		 * handed out or accepted.
		 */
		public int getValue() {
			return this.ordinal();
		}

		/**
		 * Indexes values() directly, so any value outside 0..6 throws
		 * ArrayIndexOutOfBoundsException instead of returning a default.
		 */
		public static TCPCommunicationStatus forValue(int value) {
			return values()[value];
		}
	}

	/**
	Channel 0
	*/

	private Socket m_Channel0;
	/**
	Channel 1
	*/

	private Socket m_Channel1;

	/**
	 * Accepts the incoming channel 1 connections; InitializeChannels replaces it on every call,
	 * and finalize and CloseChannels close it.
	 */
	private ServerSocket m_Listener1;
	/** Mémorise le status de la connexion
	*/

	private TCPCommunicationStatus m_TCPCommunicationStatus = TCPCommunicationStatus.values()[0];
	/**
	Adresse IP
	*/

	private String m_IPAddress;
	/**
	Port channel 0
	*/

	private int m_IPPort0;
	/**
	Port channel 1
	*/

	private int m_IPPort1;
	/** Pad d'événements utilisé pour la journalisation
	*/

	private EventPad m_EP;


	/**
	Initialise une nouvelle instance de la classe 
	@param p_IPAddress Adresse IP
	@param p_IPPort0 Port du canal 0
	@param p_IPPort1 Port d'écoute du canal 1
	@param p_EP Le pad d'événement d'écriture
	*/
	public TCPCommunication(String p_IPAddress, int p_IPPort0, int p_IPPort1, EventPad p_EP) throws IOException {

		// Only the endpoints are stored here; no socket is opened until InitializeChannels.
		m_IPAddress = p_IPAddress;
		m_IPPort0 = p_IPPort0;
		m_IPPort1 = p_IPPort1;

		m_EP = p_EP;

		// L'état de la communication est initialisé
		m_EP.WriteEvent(EventPad.EventType.Info, "Set status to idle", true, 0);
		m_TCPCommunicationStatus = TCPCommunicationStatus.Idle;

	}

	/** Finalizer
	*/
	@Override
	protected void finalize() throws Throwable {
		// Exceptions are swallowed so the finalizer never throws; only the listener is closed
		// here, not the two channel sockets.
		try {
			// WriteEvent
			m_EP.WriteEvent(EventPad.EventType.Info, "Destroying TCPCommunication",true, 0);
			// Close listener
			if (m_Listener1 != null) {
				m_Listener1.close();
			}
		} catch (Exception generatedExceptionName) {
		}
	}


	/** Returns the m_TCPCommunicationStatus status
	@return the communication status
	*/
	public final TCPCommunicationStatus getCommunicationStatus() {
			return m_TCPCommunicationStatus;
	}

	/** Returns the m_Channel0
	@return the channel 0 socket
	*/
	public final Socket getChannel0() {
			return m_Channel0;
	}

	/** Returns the m_Channel1
	@return the channel 1 socket
	*/
	public final Socket getChannel1() {
			return m_Channel1;
	}

	/** Connecte le canal 0 et ouvre l'écoute du canal 1
	@return Vrai si la connexion fonctionnne 
	*/
	public final boolean InitializeChannels() throws IOException {
		// Connect to channel 0
		m_Channel0 = new Socket();
		// Waits at most 3000 ms for the connection; a failure throws out of the method, so the
		// status stays as it was and no listener is opened.
		m_Channel0.connect(new InetSocketAddress(m_IPAddress, m_IPPort0), 3000);
		m_EP.WriteEvent(EventPad.EventType.Info, "Client connected",true, 0);
		// Listen on channel 1
		if (m_Listener1 != null) {
			// Closing any earlier listener first releases the port; otherwise binding the new
			// ServerSocket to the same port fails with a BindException.
			try {
				m_Listener1.close();
			} catch (Exception generatedExceptionName) {
			}
		}
		m_Listener1 = new ServerSocket(m_IPPort1);
		m_EP.WriteEvent(EventPad.EventType.Info, "Listener ready",true, 0);
		// The access point is ready, it may receive data
		m_EP.WriteEvent(EventPad.EventType.Info, "Set status to channels ready",true, 0);
		m_TCPCommunicationStatus = TCPCommunicationStatus.ChannelsReady;
		// Always true: every failure leaves as an exception, never as a false result.
		return true;
	}

	/** Permet d'envoyer un message sur le Channel0
	@param p_Request Données on souhaite envoyer
	@return Vrai si la requête fonctionne
	*/
	public final boolean SendDataToChannel0(byte[] p_Request) throws InterruptedException, IOException {
		// Calculate the length of request and encode them (big-endian, 4 bytes)
		int l_Length0 = p_Request.length;
		// Worked example: a 300-byte payload gives 300/16777216 = 0, 300/65536%256 = 0,
		// 300/256%256 = 1 and 300%256 = 44, so the header is 0,0,1,44.
		byte l_Length1 = (byte)(l_Length0 / 16777216);
		byte l_Length2 = (byte)(l_Length0 / 65536 % 256);
		byte l_Length3 = (byte)(l_Length0 / 256 % 256);
		byte l_Length4 = (byte)(l_Length0 % 256);
		// Build the ByteArray
		ByteArray l_InputBA = new ByteArray();
		l_InputBA.Add(l_Length1);
		l_InputBA.Add(l_Length2);
		l_InputBA.Add(l_Length3);
		l_InputBA.Add(l_Length4);
		// The four length bytes must go in ahead of the payload, because the receiver parses the
		// header before it can size the content buffer.
		l_InputBA.Add(p_Request);
		// Send the request
		OutputStream l_OutputStream = m_Channel0.getOutputStream();
		// Only write and flush failures are caught; they set Error, pause 500 ms and return false,
		// while a getOutputStream failure above, or a null m_Channel0, propagates to the caller.
		try {
			l_OutputStream.write(l_InputBA.getValue(),0, l_InputBA.getLength());
			l_OutputStream.flush();
			m_EP.WriteEvent(EventPad.EventType.Info, "Data sent (channel 0)", true, 1);
			m_EP.WriteEvent(EventPad.EventType.Info, l_InputBA.getText(), false, 1);
			m_EP.WriteEvent(EventPad.EventType.Info, "Set status to channel 0 request sent", true, 0);
			m_TCPCommunicationStatus = TCPCommunicationStatus.Channel0RequestSent;
			Thread.sleep(50);
			return true;
		}
		catch (Exception l_Exception)
		{
			m_EP.WriteEvent(EventPad.EventType.Error, "Data not sent (channel 0)",true, 2);
			m_EP.WriteEvent(EventPad.EventType.Info, "Set status to error", true, 0);
			m_TCPCommunicationStatus = TCPCommunicationStatus.Error;
			Thread.sleep(500);
		}
		return false;
	}

	/** Permet d'envoyer un message sur le Channel1
	@param p_Response Données on souhaite envoyer
	@return Vrai si la réponse a fonctionné
	*/
	public final boolean SendDataToChannel1(byte[] p_Response) throws IOException, InterruptedException {
		// Calculate the length of response and encode them (big-endian, 4 bytes)
		int l_Length0 = p_Response.length;
		// Same 4-byte big-endian framing as SendDataToChannel0, so both directions share one
		// reader format.
		byte l_Length1 = (byte)(l_Length0 / 16777216);
		byte l_Length2 = (byte)(l_Length0 / 65536 % 256);
		byte l_Length3 = (byte)(l_Length0 / 256 % 256);
		byte l_Length4 = (byte)(l_Length0 % 256);
		// Build the ByteArray
		ByteArray l_InputBA = new ByteArray();
		l_InputBA.Add(l_Length1);
		l_InputBA.Add(l_Length2);
		l_InputBA.Add(l_Length3);
		l_InputBA.Add(l_Length4);
		l_InputBA.Add(p_Response);
		// Send the response
		OutputStream l_OutputStream = m_Channel1.getOutputStream();
		try {
				l_OutputStream.write(l_InputBA.getValue(),0, l_InputBA.getLength());
				l_OutputStream.flush();
			m_EP.WriteEvent(EventPad.EventType.Info, "Data sent (channel 1)", true, 1);
			m_EP.WriteEvent(EventPad.EventType.Info, l_InputBA.getText(), false, 1);
			m_EP.WriteEvent(EventPad.EventType.Info, "Set status to channel 1 response sent", true, 0);
			m_TCPCommunicationStatus = TCPCommunicationStatus.Channel1ResponseSent;
			// The access point now must disconnect the user
			if (m_Channel1.isConnected()) {
				m_EP.WriteEvent(EventPad.EventType.Info, "Closing channel 1",true, 0);
				m_Channel1.close();
			}
			return true;
		}
		catch (Exception l_Exception)
		{
			m_EP.WriteEvent(EventPad.EventType.Error,"Data not sent (channel 1)", true, 2);
			m_EP.WriteEvent(EventPad.EventType.Info, "Set status to error", true, 0);
			m_TCPCommunicationStatus = TCPCommunicationStatus.Error;
			m_EP.WriteEvent(EventPad.EventType.Info, "Channel 1 closed", true, 0);
			Thread.sleep(500);
		}
		return false;
	}

	/** Attend les données entrantes sur tous les canaux
	@return Les données reçues, ou null en cas de time out
	*/
	public final byte[] WaitDataFromChannels() throws IOException, InterruptedException {
		// Time out 1 seconde
		long l_TimeOut = new GregorianCalendar().getTimeInMillis();
		// The 1000 ms budget is checked only at the start of each round, so one round that reads a
		// slow channel 1 request can overrun it by several seconds.
		m_EP.WriteEvent(EventPad.EventType.Info, "Wait data from channels", true, 0);
		while ((new GregorianCalendar().getTimeInMillis() - l_TimeOut) < 1000) {
			// Wait for a connection on channel 1
			m_EP.WriteEvent(EventPad.EventType.Info, "Listening channel 1", true, 0);
			// With a 50 ms accept timeout, a missing channel 1 caller raises
			// SocketTimeoutException; it is an IOException, so the catch below lets the round go
			// on to check channel 0.
			m_Listener1.setSoTimeout(50);
			try {
					// Each accepted connection overwrites m_Channel1. The old socket reference is
					// dropped without being closed here.
					m_Channel1 = m_Listener1.accept();
				// Debug
				m_EP.WriteEvent(EventPad.EventType.Info, "Connection accepted (channel 1)", true, 1);
				// Read data
				byte[] l_ChannelC0 = WaitDataFromChannel1();
				// A channel 1 request takes priority: it is returned before channel 0 is polled in
				// the same round.
				if (l_ChannelC0 != null) {
					m_EP.WriteEvent(EventPad.EventType.Info, "Set status to channel 1 request received", true, 0);
					m_TCPCommunicationStatus = TCPCommunicationStatus.Channel1RequestReceived;
					return l_ChannelC0;
				}
			} catch (IOException l_Exception) {
			}
			// Wait data from channel 0
			byte[] l_ChannelC1 = WaitDataFromChannel0();
			if (l_ChannelC1 != null) {
				m_EP.WriteEvent(EventPad.EventType.Info, "Set status to channel 0 response recieved", true, 0);
				m_TCPCommunicationStatus = TCPCommunicationStatus.Channel0ResponseReceived;
				return l_ChannelC1;
			}
			m_EP.WriteEvent(EventPad.EventType.Info, "No data received (channel 0)", true, 1);
			// Time out
			m_EP.WriteEvent(EventPad.EventType.Info, "System.Threading.Thread.Sleep(50)", true, 0);
			// With no traffic, a round is about 50 ms of accept timeout plus this 50 ms sleep,
			// which gives roughly ten rounds before the budget ends.
			Thread.sleep(50);
		}
		// Null means nothing arrived on either channel; the status field is left unchanged.
		return null;
	}

	/** Attend les données entrantes sur le canal 0 (réponse)
	@return Données lue sur le canal 0
	*/
	private byte[] WaitDataFromChannel0() throws IOException, InterruptedException {
		int[] l_BytesRead = new int[1];
		byte[] l_Header = new byte[4];
		int l_Length = 0;
		byte[] l_Content = null;
		if (!m_Channel0.isConnected()) {
			// If the channel is closed, exit
			m_EP.WriteEvent(EventPad.EventType.Warning, "Channel 0 not connected", true, 2);
			return null;
		}
		m_EP.WriteEvent(EventPad.EventType.Info, "Wait data from channel 0", true, 0);
		InputStream l_InputStream = m_Channel0.getInputStream();
		l_BytesRead[0] = 0;
		// Counts consecutive idle polls. Starting at 1 makes an idle channel return null at once,
		// but once bytes start arriving it is raised to 100, which allows about 5 s (100 × 50 ms)
		// of silence.
		int l_TimeOut = 1;
		while (true) {
			// Reading only when available() is positive keeps the read below from blocking on a
			// quiet socket.
			if (l_InputStream.available() > 0) {
				if (l_Length == 0) {
					m_EP.WriteEvent(EventPad.EventType.Info, "Read header from channel 0", true, 0);
					// The header can arrive in pieces, so the offset accumulates across polls
					// until all 4 bytes are in.
					l_BytesRead[0] += l_InputStream.read(l_Header, l_BytesRead[0],4 - l_BytesRead[0]);
						m_EP.WriteEvent(EventPad.EventType.Info, "Byte read (channel 0) = " + l_BytesRead[0], true, 0);
					// Long time out because message coming
					l_TimeOut = 100;

					if (l_BytesRead[0] == 4) {
						// Reverses the sender's encoding: header 0,0,1,44 gives 44 + 1×256 = 300.
						l_Length = (l_Header[3] & 0xff) + (l_Header[2] & 0xff) * 256 + (l_Header[1] & 0xff) * 65536 + (l_Header[0] & 0xff) * 16777216;
						l_Content = new byte[l_Length];
						l_BytesRead[0] = 0;
					}
				} else {
					m_EP.WriteEvent(EventPad.EventType.Info, "Read message from channel 0", true, 0);
					// Reads into the unfilled tail of the content buffer, so a payload split
					// across several TCP segments is rebuilt in order.
					l_BytesRead[0] += l_InputStream.read(l_Content, l_BytesRead[0],l_Length - l_BytesRead[0]);
					m_EP.WriteEvent(EventPad.EventType.Info, "Byte read (channel 0) = " + l_BytesRead[0], true, 0);
					if (l_BytesRead[0] == l_Length) {
						m_EP.WriteEvent(EventPad.EventType.Info, "Message received (channel 0)", true, 1);
						m_EP.WriteEvent(EventPad.EventType.Info, new String(l_Header, "UTF-8") + new String(l_Content,"UTF-8"), false, 1);
						return l_Content;
					}
					// Long time out because message coming
					l_TimeOut = 100;
				}
			} else {
				m_EP.WriteEvent(EventPad.EventType.Info, "Byte read = 0", true, 0);
				m_EP.WriteEvent(EventPad.EventType.Info, "TCPCommunication l_TimeOut = " + new Integer(l_TimeOut).toString(), true, 1);
				l_TimeOut -= 1;
				if (l_TimeOut == 0) {
					m_EP.WriteEvent(EventPad.EventType.Info, "WaitDataFromChannel0 -> no data", true, 1);
					return null;
				}
			}
			m_EP.WriteEvent(EventPad.EventType.Info, "System.Threading.Thread.Sleep(50)", true, 0);
			Thread.sleep(50);
		}
	}

	/** Attend les données entrantes sur le canal 1 (demande)
	@return Données lue sur le canal 1
	*/
	private byte[] WaitDataFromChannel1() throws IOException, InterruptedException {
		int[] l_BytesRead = new int[1];
		byte[] l_Header = new byte[4];
		int l_Length = 0;
		byte[] l_Content = null;
		if (!m_Channel1.isConnected()) {
			// If the channel is closed, exit
			m_EP.WriteEvent(EventPad.EventType.Warning, "Channel 1 not connected", true, 2);
			return null;
		}
		m_EP.WriteEvent(EventPad.EventType.Info, "Wait data from channel 1", true, 0);
		InputStream l_InputStream = m_Channel1.getInputStream();
		l_BytesRead[0] = 0;
		// Starts at 100 because a connection has already been accepted, so a request gets about 5
		// s (100 × 50 ms) to arrive.
		int l_TimeOut = 100; // Long time out
		while (true) {
			if (l_InputStream.available() > 0) {
				if (l_Length == 0) {
					m_EP.WriteEvent(EventPad.EventType.Info, "Read header from channel 1", true, 0);
						l_BytesRead[0] += l_InputStream.read(l_Header, l_BytesRead[0],4 - l_BytesRead[0]);
					m_EP.WriteEvent(EventPad.EventType.Info, "Byte read (channel 1) = " + l_BytesRead[0], true, 0);
					if (l_BytesRead[0] == 4) {
						l_Length = (l_Header[3] & 0xff) + (l_Header[2] & 0xff) * 256 + (l_Header[1] & 0xff) * 65536 + (l_Header[0] & 0xff) * 16777216;
						// A first header byte of 128 or more overflows the int sum: header
						// 0x80,0,0,0 gives 128×16777216 = 2^31, which wraps to -2147483648. The
						// connection is closed instead of allocating a buffer.
						if (l_Length < 0) {
							m_Channel1.close();
							throw new IOException("Invalid message length (channel 1)");
						}
						l_Content = new byte[l_Length];
						l_BytesRead[0] = 0;
					}
				} else {
					m_EP.WriteEvent(EventPad.EventType.Info, "Read message from channel 1", true, 0);
					l_BytesRead[0] += l_InputStream.read(l_Content, l_BytesRead[0],l_Length - l_BytesRead[0]);
					m_EP.WriteEvent(EventPad.EventType.Info, "Byte read (channel 1) = " + l_BytesRead[0], true, 0);
					if (l_BytesRead[0] == l_Length) {
						m_EP.WriteEvent(EventPad.EventType.Info, "Message received (channel 0)", true, 1);
						m_EP.WriteEvent(EventPad.EventType.Info, new String(l_Header, "UTF-8") + new String(l_Content,"UTF-8"), false, 1);
						return l_Content;
					}
					// Long time out because message coming
					l_TimeOut = 100;
				}
			} else {
				m_EP.WriteEvent(EventPad.EventType.Info, "Byte read = 0", true, 0);
				m_EP.WriteEvent(EventPad.EventType.Info, "TCPCommunication l_TimeOut = " + new Integer(l_TimeOut).toString(), true, 1);
				l_TimeOut -= 1;
				// Returns null after 100 consecutive polls with no bytes, about 5 s.
				if (l_TimeOut <= 0) {
					m_EP.WriteEvent(EventPad.EventType.Info, "WaitDataFromChannel1  no data", true, 1);
					return null;
				}
			}
			m_EP.WriteEvent(EventPad.EventType.Info, "System.Threading.Thread.Sleep(50)", true, 0);
			Thread.sleep(50);
		}
	}

	/** Ferme les canaux de communication
	*/
	public final void CloseChannels() throws IOException {
		m_EP.WriteEvent(EventPad.EventType.Info, "Closing communication channels", true, 0);
		try {
			// A null m_Listener1 or m_Channel1 (nothing accepted yet) throws a
			// NullPointerException, which the catch swallows. If the listener close throws, the
			// channel 1 close is skipped.
			m_Listener1.close();
			m_Channel1.close();
		} catch (Exception e) {
		}
		// This step is outside the try, so a null m_Channel0 (InitializeChannels never run) throws
		// to the caller.
		if (m_Channel0.isConnected()) {
			m_Channel0.close();
		}
	}

}
