package com.solvitec.florian.ckeeper.threads;

import android.os.Handler;
import android.os.Looper;

import com.solvitec.florian.ckeeper.enums.SolviTecStates;
import com.solvitec.florian.ckeeper.utils.CkSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Background reader for the cash device socket: splits the incoming Cp1252 stream into frames
 * ended by '#' and dispatches each frame by its numeric code.
 */
public class ReceiverThread extends Thread
{
	private CkSocket socket;

	public ReceiverThread(CkSocket socket)
	{
		this.socket = socket;
	}

	public void run()
	{
		try
		{
			// Cp1252 must match the charset SenderThread writes with, or bytes outside ASCII
			// decode differently on each side.
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "Cp1252"));
			//Variable donde se guardara toda la secuencia de caracteres que se reciba
			StringBuilder sb = new StringBuilder();
			//Variable para contar el tiempo
			long tiempo;
			//Variable donde se guardara el caracter actual que se este leyendo
			int currentChar;
			// Stays true while the inner loop may keep consuming characters of the current frame.
			boolean carActualIsValido;
			//Comprueba que el thread no se haya interrumpido
			while(!Thread.currentThread().isInterrupted())
			{
				//Comprueba si hay caracteres preparados
				if (reader.ready())
				{
					//Lee el caracter y guarda el momento de la lectura
					currentChar = reader.read();
					// Time of the latest character read; the inner loop drops out if the next step
					// comes a second or more after it.
					tiempo = System.currentTimeMillis();
					carActualIsValido = true;
					//Bucle para iterar mientras los caracteres sean validos
					while (carActualIsValido)
					{
						/*Comprueba que el caracter actual sea # que significa que es el fin de la secuencia, o que
						*supere un segundo, lo cual deja la secuencia como invalida o que se ha llegado al fin de
						*petición
						*/
						if (currentChar == 35 || System.currentTimeMillis() >= tiempo + 1000 || currentChar == -1)
						{
							//Si es # entonces se convoca la función parseResponse y se restea sb
							if (currentChar == 35)
							{
								// Only a '#' hands the frame over. A timeout or end of stream
								// leaves the partial text in sb, so it becomes the start of the
								// next frame.
								parseResponse(sb.toString());
								sb.setLength(0);
							}
							// When end of stream (-1) is reached, the outer loop keeps polling
							// ready() until the thread is interrupted.
							carActualIsValido = false;
						}
						else
						{
							//Si no ha acabado, entonces se convierte char to string y se agrega sb
							sb.append((char) currentChar);
							//Comprueba si al leer el siguiente caracter hay alguno preparado o no
							if (reader.ready())
							{
								//Pues da al siguiente bucle el siguiente caracter y su tiempo de llegada
								currentChar = reader.read();
								// Each new character resets the clock, so the one second limit
								// applies between characters, not to the whole frame.
								tiempo = System.currentTimeMillis();
							}
							else
							{
								//Pues sale del bucle
								carActualIsValido = false;
							}
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			// Any read error ends the thread for good; nothing restarts the reader, so the socket
			// is marked as no longer ready and in error, as SenderThread marks a failed connection.
			socket.ready = false;
			socket.error = true;
			e.printStackTrace();
		}
	}

	//Función para analizar la respuesta
	private void parseResponse(final String s)
	{
		//Muestra la secuencia Recibida por consola
		System.out.println("Receive : "+s);
		//Elimina el caracter $ de la secuencia
		String frame = s.replaceFirst(Pattern.quote("$"), "");
		//Guarda en un array de Strings la secuencia dividida por el caracter |
		final String[] splitResponse = frame.split(Pattern.quote("|"));
		// Frame layout after the leading '$' is removed: code|field1|field2|..., for example
		// "$106|2" gives code 106 and field "2".
		int code;
		try
		{
			code = Integer.parseInt(splitResponse[0]);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			// A frame whose first field is not an integer is dropped without notifying anyone.
			return;
		}
		switch (code)
		{
			// Each length check ensures that every index the callback reads exists. Listeners
			// always run on the main looper, never on this thread.
			case 100:
				if(socket.onDisableListener != null && splitResponse.length > 6)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try
							{
								// The last two arguments read fields 5 and 6. A frame needs at least
								// seven entries (length > 6).
								socket.onDisableListener.onDisable(Integer.parseInt(splitResponse[1]), splitResponse[2], Integer.parseInt(splitResponse[3]), Integer.parseInt(splitResponse[4]), Integer.parseInt(splitResponse[5]), Integer.parseInt(splitResponse[6]));
							}
							catch (NumberFormatException e)
							{
								e.printStackTrace();
							}

						}
					});
				}
				break;
			case 102:
				if(socket.onLowLevelListener != null && splitResponse.length > 2)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Denominations and quantities are paired by position, and extra
							// entries in the longer list are ignored. One bad quantity drops the
							// whole map and the listener is not called.
							String[] denominations = splitResponse[1].split(Pattern.quote(","));
							String[] quantities = splitResponse[2].split(Pattern.quote(","));
							HashMap<String, Integer> map = new HashMap<>();
							try
							{
								for(int i = 0; i < denominations.length && i < quantities.length; i++)
								{
									map.put(denominations[i], Integer.parseInt(quantities[i]));
								}
							}
							catch (NumberFormatException e)
							{
								e.printStackTrace();
								return;
							}
							socket.onLowLevelListener.onLowLevel(map);
						}
					});
				}
				break;
			case 103:
				if(socket.onMaxCoinsWarning != null && splitResponse.length > 2)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							String[] denominations = splitResponse[1].split(Pattern.quote(","));
							String[] quantities = splitResponse[2].split(Pattern.quote(","));
							HashMap<String, Integer> map = new HashMap<>();
							try
							{
								for(int i = 0; i < denominations.length && i < quantities.length; i++)
								{
									map.put(denominations[i], Integer.parseInt(quantities[i]));
								}
							}
							catch (NumberFormatException e)
							{
								e.printStackTrace();
								return;
							}
							socket.onMaxCoinsWarning.onMaxCoinsWarning(map);
						}
					});
				}
				break;
			case 104:
				if(socket.onProcessInterrupted != null && splitResponse.length > 4)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try
							{
								socket.onProcessInterrupted.onProcessInterrupted(Integer.parseInt(splitResponse[1]), Integer.parseInt(splitResponse[2]), Integer.parseInt(splitResponse[3]), Integer.parseInt(splitResponse[4]));
							}
							catch (NumberFormatException e)
							{
								e.printStackTrace();
							}
						}
					});
				}
				break;
			case 105:
				if(socket.onProtectedValueNote != null && splitResponse.length > 3)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try
							{
								socket.onProtectedValueNote.onProtectedValueNote(Integer.parseInt(splitResponse[1]), Integer.parseInt(splitResponse[2]), Integer.parseInt(splitResponse[3]));
							}
							catch (NumberFormatException e)
							{
								e.printStackTrace();
							}
						}
					});
				}
				break;
			case 106:
				if (splitResponse.length < 2)
				{
					break;
				}
				// The old state is captured before the assignment below, so the posted callback
				// reports the transition even though it runs later.
				final int oldState = socket.state.ordinal();
				final int newState;
				try
				{
					newState = Integer.parseInt(splitResponse[1]);
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
					break;
				}
				// Rejects ordinals outside SolviTecStates so that values()[newState] cannot
				// throw.
				if (newState < 0 || newState >= SolviTecStates.values().length)
				{
					break;
				}
				if (socket.onStateChangedListener != null)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							socket.onStateChangedListener.onStateChanged(oldState, newState);
						}
					});
				}
				// The state updates on this thread whether or not a listener exists, and before
				// the posted callback runs.
				socket.state = SolviTecStates.values()[newState];
				break;
			case 107:
				if(socket.onValueInListener != null && splitResponse.length > 3)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try
							{
								// Byte.parseByte throws NumberFormatException outside -128..127,
								// so such a frame is logged and skipped.
								socket.onValueInListener.onValueIn(Integer.parseInt(splitResponse[1]), Integer.parseInt(splitResponse[2]), Byte.parseByte(splitResponse[3]));
							}
							catch (NumberFormatException e)
							{
								e.printStackTrace();
							}
						}
					});
				}
				break;
			case 108:
				if(socket.onValueOutListener != null && splitResponse.length > 3)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try
							{
								socket.onValueOutListener.onValueOut(Integer.parseInt(splitResponse[1]), Integer.parseInt(splitResponse[2]), Byte.parseByte(splitResponse[3]));
							}
							catch (NumberFormatException e)
							{
								e.printStackTrace();
							}
						}
					});
				}
				break;
			case 109:
				if(socket.onValueToCashBox != null && splitResponse.length > 3)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try
							{
								socket.onValueToCashBox.onValueToCashBox(Integer.parseInt(splitResponse[1]), Integer.parseInt(splitResponse[2]), Byte.parseByte(splitResponse[3]));
							}
							catch (NumberFormatException e)
							{
								e.printStackTrace();
							}
						}
					});
				}
				break;
			case 110:
				if(socket.onWarningListener != null && splitResponse.length > 2)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try
							{
								socket.onWarningListener.onWarning(Long.parseLong(splitResponse[1]), splitResponse[2]);
							}
							catch (NumberFormatException e)
							{
								e.printStackTrace();
							}
						}
					});
				}
				break;
			case 113:
				if(socket.onNoteHeldInBezelListener != null && splitResponse.length > 1)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Only the exact text "1" counts as true; any other value gives false.
							boolean result = splitResponse[1].equals("1");
							socket.onNoteHeldInBezelListener.onNoteHeldInBezel(result);
						}
					});
				}
				break;
			case 114:
				if(socket.onBarcodeReadListener != null && splitResponse.length > 1)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							socket.onBarcodeReadListener.onBarcodeRead(splitResponse[1]);
						}
					});
				}
				break;
			case 115:
				if(socket.onBarcodeStoreListener != null && splitResponse.length > 1)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							socket.onBarcodeStoreListener.onBarcodeStore(splitResponse[1]);
						}
					});
				}
				break;
			default:
				// Codes without their own case, including 101, 111 and 112, go to the socket with
				// the '$' already removed.
				socket.onCommandResponse(frame);
		}
	}
}
