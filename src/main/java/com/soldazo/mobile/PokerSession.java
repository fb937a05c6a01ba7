/*
 * Runs one client session over two sockets to the same host and port: a command channel and an
 * updates channel. setupCmdChannel resets the session and sends the setup carrying the RSA key;
 * setupUpdaterChannel opens the second socket and arms encryption; later requests all go through
 * sendPacket. Each send on the command stream starts a thread running run, which reads one reply
 * from the command input and passes it to processResponse. Its two handler hooks return false here
 * unless a subclass overrides them.
 */
package com.soldazo.mobile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

public class PokerSession implements Runnable
{
	private static final Logger log = new Logger("Session");
	private SocketConnection cmdSocket;
	private SocketConnection updSocket;
	OutputStream cmdOut = null;
	private InputStream cmdIn = null;
	OutputStream updOut = null;
	InputStream updIn = null;	
	private CipherSession encryptor;	
	int sessionId;
	int sequence;
	int state;
	private boolean connected = false;
	boolean closed = false;
	/**
	 * 0 after a successful setup call and 1 after a failed connect, send or setup; only the setup
	 * methods reset it to 0.
	 */
	private int lastError;
	PokerMIDLet midlet;
	String host;
	int port;
	private UpdatesRunner updatesFetcher = null;

	public PokerSession(PokerMIDLet midlet)
	{
		super();
		this.midlet = midlet;
		sequence = 1;		
		encryptor = new CipherSession();
	}

	public final int getLastError()
	{
		return lastError;
	}

	public final boolean isConnected()
	{
		return connected;
	}	
	
	public final void setupCmdChannel()
	{
		log.info("Setting up Command Channel");
		lastError = 0;
		try
		{			
			state = 1;
			// The setup packet goes out with session id -1; setSessionId stores the real id later.
			sessionId = -1;
			sequence = 1;
			// a new session makes its own key exchange
			encryptor = new CipherSession();
			// host and port must be set before this call, since openConnection builds the socket
			// URL from them.
			connected = openConnection(true);
			if (!connected)
			{
				return;
			}
			
			log.debug("Sending requiest to setup new session");
			
			byte[] data = MessageComposer.buildSessionSetup(true, sessionId, sequence, midlet.settings.clientVersion);				
			sendPacket(cmdOut, data);
 		}
        catch(RuntimeException ex)
        {
	    	log.error("Poker: Caught exception in setupCmdSession", ex);
	    	lastError = 1;
        }
	}
		
	public final void setupUpdaterChannel()
	{
		log.info("Setting up Updater Channel, session id=" + sessionId);
		lastError = 0;
		try
		{			
			connected = openConnection(false);
			
			if (!connected)
			{				
				return;
			}
							
			log.debug("Sending resuest to setup Updates channel, session id=" + sessionId);
			
			byte[] data = MessageComposer.buildSessionSetup(false, sessionId, sequence, midlet.settings.clientVersion);
			// Arming the cipher session before this send makes sendPacket call initCiphers on this
			// packet.
			encryptor.markReady();
			sendPacket(updOut, data);		
 		}
        catch(Exception ex)
        {
	    	log.error("Poker: Caught exception in setupUpdaterSession", ex);
	    	lastError = 1;
        }
	}
	
	public final void sendAuthRequest()
	{
		byte[] data = MessageComposer.buildAuthRequest(sessionId, sequence);
		sendPacket(cmdOut, data);
	}	

	public final void sendLogin()
	{
		state = 6;		
		byte[] data = MessageComposer.buildLoginRequest(sessionId, sequence, midlet.login, midlet.password);
		sendPacket(cmdOut, data);
	}
	
	public boolean canStart(boolean updates)
	{
		return true;
	}

	private boolean openConnection(boolean cmds)
	{
		String url;
		
		url = "socket://" + host + ":" + Integer.toString(port);
				
		log.info("Open connection: " + url);
		
		try
		{
			if (cmds)
			{
				cmdSocket = (SocketConnection)Connector.open(url, Connector.READ_WRITE);
				cmdOut = ((OutputConnection)cmdSocket).openOutputStream();
				cmdIn = ((InputConnection)cmdSocket).openInputStream();
			}
			else
			{
				updSocket = (SocketConnection)Connector.open(url, Connector.READ_WRITE);
				updOut = ((OutputConnection)updSocket).openOutputStream();
				updIn = ((InputConnection)updSocket).openInputStream();				
			}			
			
			return true;
		}
		catch(java.io.IOException ex)
		{
			lastError = 1;
			log.error("Could not open connection: " + url, ex);
		}
		
		return false;		
	}

	protected final void sendPacket(OutputStream stream, byte[] data)
	{
		try
		{
			// Once closeSession has run, every packet is dropped silently.
			if(closed)
			{
				return;
			}
			
			try
			{
				if (encryptor.areCiphersReady())
				{
					// encrypt everything after the length prefix and prepend the new length
					byte[] packet = new byte[data.length - 4];
					System.arraycopy(data, 4, packet, 0, packet.length);					
					byte[] dataBlock = encryptor.encrypt(packet);					
					PokerOutputStream stream2 = new PokerOutputStream();
					stream2.writeInt(dataBlock.length);
					stream2.writeBytes(dataBlock, 0, dataBlock.length);
					data = stream2.toByteArray();
				}
				else if (encryptor.isMarkedReady())
				{
					// The packet that triggers initialisation is still sent unencrypted;
					// encryption applies from the next call once areCiphersReady reports true.
					encryptor.initCiphers();
				}
				stream.write(data, 0, data.length);
				stream.flush();				
				// Each command send is followed by exactly one read of one reply on a new thread;
				// sends on the updates stream start no reader.
				if (stream.equals(cmdOut))
				{
					Thread thread = new Thread(this);
					thread.start();
				}			
			}
			catch (IOException ex)
			{
				log.error("Could not send data", ex);
				// Rewrapping sends I/O failures to the outer handler, which records lastError 1
				// and calls onNetworkError.
				throw new GameException(ex.getMessage());
			}
		}
		catch(GameException ex)
		{
			lastError = 1;
			onNetworkError(ex);
		}
	}

	public void onNetworkError(GameException gameEx)
	{
		log.error("Handle network error", gameEx);
	}

	public void run()
	{
		// Locking the session makes reader threads from back-to-back sends run one at a time;
		// processResponse takes the same lock reentrantly.
		synchronized(this)
		{
			try
			{
				log.debug("readDataFromCmd, Session #" + sessionId);				
				byte[] decoded = PacketParser.readPacket(cmdIn, encryptor);				
				// An empty decoded array is only logged; nothing is dispatched.
				if (decoded.length > 0)
				{
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					stream.write(decoded, 0, decoded.length);
					processResponse(true, stream);
				}
				else
				{
					log.warn("LESS THAN 0 BYTES RECEIVED");
				}
			}
			catch(GameException ex)
			{
				log.error("Error on reading from command channel in session # " + sessionId, ex);
				onNetworkError(ex);
			}
		}
	}
	
	final void startUpdates()
	{
		log.debug("Starting GetUpdates channel for session " + sessionId);
		updatesFetcher = new UpdatesRunner(this);
		updatesFetcher.start();
	}
	
	public final void closeSession()
	{
		if (!closed)
		{
			log.info("Close session # " + sessionId);
			byte[] data = MessageComposer.buildClose(sessionId, sequence);
			// The close packet is sent before closed is set, because sendPacket drops everything
			// once the flag is true.
			sendPacket(cmdOut, data);			
			if (updatesFetcher != null)
			{
				updatesFetcher.stop();
			}
			closed = true;
		}
	}
	
	final void closeConnections()
	{
		log.debug("Terminate connection for session # " + sessionId);
		// Each close has its own try, so a null or failing stream, such as an updates channel that
		// was never opened, does not stop the others from closing.
		try { cmdOut.close(); } catch (Exception ifc) {}
		try { cmdIn.close(); } catch (Exception ifc) {}
		try { updOut.close(); } catch (Exception ifc) {}
		try { updIn.close(); } catch (Exception ifc) {}
		try { cmdSocket.close(); } catch (Exception ifc) {}
		try { updSocket.close(); } catch (Exception ifc) {}
	}

	public final synchronized boolean processResponse(boolean isCmd, ByteArrayOutputStream response)
	{
		try
		{
			PacketParser parser = new PacketParser();
			parser.setData(response);		
			// Both handler results are ignored, and the method returns true even after logging a
			// RuntimeException.
			if (!isCmd)
			{
				handleUpdateResponse(parser);
				return true;
			}
			else
			{
				handleCommandResponse(parser);
			}						
		}
		catch(RuntimeException ex)
		{
		   log.error("Exception occured while processing responce for session: " + sessionId, ex);
		}
		return true;
	}

	public boolean handleCommandResponse(PacketParser parser)
	{
		return false;
	}

	public boolean handleUpdateResponse(PacketParser parser)
	{
		return false;
	}

	public void setSessionId(int newSessionId, boolean reconnected)
	{
		sessionId = newSessionId;
	}
	
	public final void setSequence(int seq)
	{
		// Stores one past the given value: setSequence(5) leaves sequence at 6.
		sequence = seq;
		sequence++;
	}

	public final CipherSession getEncryptor()
	{
		return encryptor;
	}
}
