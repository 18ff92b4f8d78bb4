package com.solvitec.florian.ckeeper.threads;

import com.solvitec.florian.ckeeper.enums.ConnTypes;
import com.solvitec.florian.ckeeper.utils.CkSocket;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connects the socket, starts the reader once connected, then sends requests through a Cp1252
 * writer.
 */
public class SenderThread extends Thread
{
	private ReceiverThread receiverThread;
	private PrintWriter escritor;
	private CkSocket socket;
	private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
	public SenderThread(CkSocket socket, ReceiverThread receiverThread){
		this.socket = socket;
		this.receiverThread = receiverThread;
	}
	public void run()
	{
		try
		{
			if (socket.ConnectionType() == ConnTypes.HostMachine)
			{
				//Abre la conexión (Socket.connect) al servidor y al puerto del billetero, con un tiempo de espera de 5 segundos
				socket.connect(
					new InetSocketAddress(
						InetAddress.getByName(socket.HostIP()),
						socket.HostPort()
					),
					5000
				);
			} else
			{
				// Any other connection type uses the office port on the same host IP.
				socket.connect(
					new InetSocketAddress(
						InetAddress.getByName(socket.HostIP()),
						socket.OfficePort()
					),
					5000
				);
			}
		}
		catch (IOException e)
		{
			//Si bien la conexión tenia un fallo entonces error se pasará a true
			socket.error = true;
			// The socket stays unconnected here, so the isConnected check below takes the else
			// branch.
			e.printStackTrace();
		}
		//Comprueba si el socket en efecto se ha conectado
		if (socket.isConnected())
		{
			//Llama al ReceiverThread
			receiverThread.start();
			// The reader starts before the writer exists, so replies can be read while ready is
			// still false.
			try
			{
				//Crea un PrintWriter fijando su charset en Cp1252, sin autoflush
				escritor = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "Cp1252"), false);
				//Se pone que ya se puede mandar/recibir información
				socket.ready = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		} else
		{
			//Si bien la conexión tenia un fallo entonces error se pasará a true
			socket.error = true;
		}
	}

	//Función para mandar los request al CK
	public void sendRequestToCk(final String req)
	{
		//En el caso de que el escritor que mande la información no sea null
		// se envía la petición por el socket en un único thread aparte, en orden
		sendExecutor.execute(new Runnable()
		{
			public void run()
			{
					// Requests made before the writer is created are logged and discarded, not
					// queued.
					if(escritor != null){
						System.out.println("Sending : "+req);
						escritor.print(req);
						// The checkError result is discarded, so a failed write goes unnoticed.
						escritor.checkError();
						escritor.flush();
					}else{
						System.out.println("Not Sending : "+req);
					}
			}

		});
	}

	//Termina el thread de envío cuando se cierra la conexión
	public void shutdown()
	{
		sendExecutor.shutdown();
	}
}
