/*
 * Stand-in for the help-desk chat server that Panda Chat talks to; the real server is not part of
 * this project. Start it from the project's root: java stubs/HelpDeskServer.java [port]
 * Agents and the SHA-256 hex digests of their passwords are read from stubs/agents.txt.
 */
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.net.ssl.SSLServerSocketFactory;

public class HelpDeskServer{
	// Every logged-in user by name; also the lock for all shared state and every send.
	static final Map<String,Connection> online = new LinkedHashMap<String,Connection>();
	static final Map<String,Integer> wrongTries = new HashMap<String,Integer>();
	static final Map<String,Long> lockedUntil = new HashMap<String,Long>();
	static KeyPair keys;
	static int anonymousCount = 0;

	public static void main(String[] args) throws Exception{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 51000;
		KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
		keyGen.initialize(1024);
		keys = keyGen.genKeyPair();
		System.setProperty("javax.net.ssl.keyStore", "res/mySrvKeystore");
		System.setProperty("javax.net.ssl.keyStorePassword", "123456");
		ServerSocket server = SSLServerSocketFactory.getDefault().createServerSocket(port);
		System.out.println("Help-desk server listening on port " + port);
		while(true){
			new Thread(new Connection(server.accept())).start();
		}
	}

	static byte[] rsa(int mode,Key key,byte[] data) throws GeneralSecurityException{
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode,key);
		return cipher.doFinal(data);
	}

	static final class Connection implements Runnable{
		final Socket socket;
		DataInputStream input;
		DataOutputStream output;
		PublicKey clientKey;
		String name;
		boolean agent;
		Connection helper; // an anonymous user's help-desk agent
		final Set<String> told = new HashSet<String>(); // names this client has a tab for

		Connection(Socket socket){
			this.socket = socket;
		}

		public void run(){
			try{
				input = new DataInputStream(socket.getInputStream());
				output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				String type = readLine();
				clientKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(readBytes()));
				write(keys.getPublic().getEncoded());
				if(type.equals("anonymous") ? loginAnonymous() : loginAgent()){
					for(String frame = readFrame(); !frame.equals("\\LOGOUT"); frame = readFrame()){
						synchronized(online){
							handle(frame);
						}
					}
					send("Server:Good Bye");
				}
			}catch(Exception e){
				System.out.println("Connection of " + name + " ended: " + e);
			}finally{
				leave();
			}
		}

		String readLine() throws IOException{
			StringBuilder line = new StringBuilder();
			for(int b = input.read(); b != '\n'; b = input.read()){
				if(b < 0)
					throw new EOFException();
				line.append((char)b);
			}
			return line.toString();
		}

		byte[] readBytes() throws IOException{
			byte[] bytes = new byte[Integer.parseInt(readLine().trim())];
			input.readFully(bytes);
			return bytes;
		}

		String readFrame() throws IOException, GeneralSecurityException{
			return new String(rsa(Cipher.DECRYPT_MODE,keys.getPrivate(),readBytes()));
		}

		// A decimal length line, then the bytes, flushed together.
		void write(byte[] bytes) throws IOException{
			output.writeBytes(bytes.length + "\n");
			output.write(bytes);
			output.flush();
		}

		// A message too long for one block is not sent.
		void send(String message){
			synchronized(online){
				try{
					write(rsa(Cipher.ENCRYPT_MODE,clientKey,message.getBytes()));
				}catch(GeneralSecurityException e){
					System.out.println("Not sent to " + name + ": " + e);
				}catch(IOException e){
					close();
				}
			}
		}

		void tell(String about,String message){
			told.add(about);
			send(message);
		}

		boolean loginAnonymous(){
			synchronized(online){
				helper = online.values().stream().filter(c -> c.agent).min(Comparator.comparingInt(Connection::load)).orElse(null);
				if(helper == null){
					send("Server:No Help-Desk Agents are available, please try again later.");
					return false;
				}
				name = "Anonymous" + ++anonymousCount;
				online.put(name,this);
				send("Server:Welcome " + name + "!");
				tell(helper.name,"Server:Help-Desk Agent " + helper.name + " has joined the chat.");
				helper.tell(name,"Server:User '" + name + "' has joined the chat.");
				return true;
			}
		}

		int load(){
			return (int)online.values().stream().filter(c -> c.helper == this).count();
		}

		boolean loginAgent() throws Exception{
			String user = readFrame();
			String digest = readFrame();
			Map<String,String> accounts = new HashMap<String,String>();
			for(String line : Files.readAllLines(Paths.get("stubs/agents.txt"))){
				String[] account = line.split(":",2);
				if(account.length == 2)
					accounts.put(account[0],account[1]);
			}
			synchronized(online){
				if(lockedUntil.getOrDefault(user,0L) > System.currentTimeMillis()){
					send("Server:Too many login attempts, account has been locked for 5 minutes.");
					return false;
				}
				if(!digest.equals(accounts.get(user))){
					if(wrongTries.merge(user,1,Integer::sum) == 3){
						wrongTries.remove(user);
						lockedUntil.put(user,System.currentTimeMillis() + 5 * 60 * 1000);
					}
					send("Server:Incorrect username or password");
					return false;
				}
				wrongTries.remove(user);
				name = user;
				agent = true;
				online.put(name,this);
				send("Server:SUCCESSFUL REGISTRATION");
				sendAgentList();
				return true;
			}
		}

		static void sendAgentList(){
			String list = "Server:List";
			for(Connection c : online.values()){
				if(c.agent)
					list += ":" + c.name;
			}
			for(Connection c : online.values()){
				if(c.agent)
					c.send(list);
			}
		}

		// "<to>:<text>", or "<user>-transfer:<agent>" from an agent
		void handle(String frame){
			int transfer = frame.indexOf("-transfer:");
			if(transfer >= 0){
				transfer(frame.substring(0,transfer),frame.substring(transfer + "-transfer:".length()));
				return;
			}
			String[] message = frame.split(":",2);
			Connection to = online.get(message[0]);
			if(to == null || message.length < 2)
				return;
			if(to.told.add(name))
				to.send("ServerCmd:" + name);
			to.send(name + ":" + message[1]);
		}

		void transfer(String user,String agentName){
			Connection anonymous = online.get(user);
			Connection target = online.get(agentName);
			if(anonymous == null || anonymous.helper != this || target == null || !target.agent || target == this){
				send("Server:Unable to transfer " + user + " to " + agentName + ".");
				return;
			}
			anonymous.helper = target;
			anonymous.tell(agentName,"Server:You have been transferred to: '" + agentName + "'");
			target.tell(user,"Server:User '" + user + "' has been transferred to you by " + name + ".");
			send("Server:" + user + " has been successfully transferred.");
		}

		void leave(){
			synchronized(online){
				close();
				if(name == null || !online.remove(name,this))
					return;
				for(Connection c : online.values()){
					if(c.told.remove(name))
						c.send("Server:" + name + " has left the chat.");
				}
				if(agent)
					sendAgentList();
			}
		}

		void close(){
			try{
				socket.close();
			}catch(IOException e){
			}
		}
	}
}
