/*
 * Runs the chat client's windows and its connection. A start window picks anonymous or help-desk
 * login, and connect opens a TLS socket, swaps RSA public keys with the server and logs in; on
 * success a window of tabs opens and a ServerListener thread is started with the socket and
 * reader. After the first login-type line, each message in either direction is a decimal length
 * line followed by that many raw bytes, and after the key swap those bytes are RSA-encrypted text.
 * Tabs are tracked both in the tabbed pane by title and in chatTabs under the same name, and
 * appendMessage, updateUserList and the enable and disable calls all route by that name.
 */
package clientSide;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ClientGUI extends JPanel implements ActionListener, MouseListener, ListSelectionListener{
	/**
	 * Own name, shown on sent messages; for anonymous logins it is taken from the server's welcome
	 * reply.
	 */
	String username;
	private String loginType; // can be "help-desk" or "anonymous"
	/**
	 * Last list passed to updateUserList; it is null until then and is reused when a new tab fills
	 * its user list.
	 */
	private String[] onlineUsers;

	JTabbedPane tabs;
	private static String title = "Panda Chat v0.3";
	/**
	 * Static so the static showLogin and generateKeyPair can use it as a dialog parent; the same
	 * frame is reused each time the start screen returns.
	 */
	private static JFrame loginFrame = new JFrame(title);
	private JFrame helpDeskFrame = new JFrame(title);
	private JFrame chatFrame = new JFrame(title);

	private JTextField usernameField;
	private JPasswordField passwordField;
	private JTextField serverField;
	private JTextField portField;

	private DataOutputStream outputStream;
	private BufferedReader inputReader;
	/**
	 * Set each time showLogin runs; connect copies the private key into the cipher and sends the
	 * public key to the server.
	 */
	private static PrivateKey privateKey;
	private static PublicKey publicKey;

	/**
	 * Maps a tab name to its widgets; the name equals the tab title, with "Main" as the first
	 * help-desk tab. Hashtable methods are synchronized.
	 */
	Hashtable<String,ChatTab> chatTabs = new Hashtable<String,ChatTab>();
	/**
	 * Added to the runtime at most once per instance; later connects only point it at the new
	 * socket and stream.
	 */
	private LogoutThread closeHook = null;
	private static boolean keyGenFailed = false;

	/**
	 * Made fresh on each connect; it holds the server's key for sending and this client's private
	 * key for reading.
	 */
	private RsaCipher rsaCipher;


	/**
	 * Hands start-up to the Swing event thread, where GuiStarter sets the look and feel and shows
	 * the login window.
	 */
	public static void main(String args[]){
		// load GUI
		SwingUtilities.invokeLater(new GuiStarter());
	}

	// draw the GUI
	public ClientGUI(){
		//setup layout of GUI
		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel centerPanel = new JPanel();
		centerPanel.setBorder(BorderFactory.createEmptyBorder(25,25,25,25));
		JPanel southPanel = new JPanel();
		southPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		// north components
		JLabel prompt = new JLabel("Welcome to Panda Help Desk, please choose one of the following options.\n");
		prompt.setHorizontalAlignment(JLabel.CENTER);
		// center components
		JButton anonLogin = new JButton("Anonymous user");
		// actionPerformed switches on these commands, and "anonymous" is also passed unchanged to
		// connect as the login type.
		anonLogin.setActionCommand("anonymous");
		JButton adminLogin = new JButton("Help-Desk user");
		adminLogin.setActionCommand("help-desk");
		// add event listener to components
		anonLogin.addActionListener(this);
		adminLogin.addActionListener(this);

		// south components
		JLabel prompt2 = new JLabel("Please enter in the server Name/IP and port number to connect to: ");
		// connect reads both fields only when a login is tried, so edits made before then take
		// effect.
		serverField = new JTextField("localhost",10);
		portField = new JTextField("51000",6);
		JLabel serverLabel = new JLabel("Server Name/IP");
		serverLabel.setLabelFor(serverField);
		JLabel portLabel = new JLabel("Port Number");
		portLabel.setLabelFor(portField);

		// add panels to parent
		mainPanel.add(prompt, BorderLayout.NORTH);
		mainPanel.add(centerPanel, BorderLayout.CENTER);
		mainPanel.add(southPanel, BorderLayout.SOUTH);
		// add all components to sub-panels
		centerPanel.add(anonLogin);
		centerPanel.add(adminLogin);
		southPanel.add(prompt2);
		southPanel.add(serverLabel);
		southPanel.add(serverField);
		southPanel.add(portLabel);
		southPanel.add(portField);
		// add main container
		add(mainPanel);
	}

	// displayed when program is launched
	public static void showLogin(){
		loginFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// A new panel and, below, a new key pair are made on every call, including after Back from
		// the help-desk form.
		ClientGUI newContentPane = new ClientGUI();
		loginFrame.setContentPane(newContentPane);
		loginFrame.setSize(700,220);
		loginFrame.setVisible(true);
		// Runs after the window is shown; the new pair replaces any earlier one, so every later
		// login uses it.
		publicKey = generateKeyPair();
	}


	/**
	 * Switches on the action command from both login windows; "help-desk" only builds the
	 * credentials form, while "login" and "anonymous" call connect, and I/O errors it throws are
	 * printed here.
	 */
	public void actionPerformed(ActionEvent e){
		// Switch panels if admin selected, else anon user selected, then connect to server
		if(e.getActionCommand().equals("help-desk")){
			loginFrame.setVisible(false);

			// show new panel
			JPanel mainPanel = new JPanel(new BorderLayout());
			JPanel buttonPanel = new JPanel();
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

			// north
			JLabel prompt = new JLabel("Please enter your username and password and press login");
			prompt.setHorizontalAlignment(JLabel.CENTER);
			// center
			usernameField = new JTextField(10);
			passwordField = new JPasswordField(10);
			JLabel uLbl = new JLabel("Username");
			uLbl.setLabelFor(usernameField);
			JLabel pLbl = new JLabel("Password");
			pLbl.setLabelFor(passwordField);
			JButton login = new JButton("Login");
			login.setActionCommand("login");
			login.addActionListener(this);
			JButton back = new JButton("Back");
			back.setActionCommand("back");
			back.addActionListener(this);

			// add panels to parent
			mainPanel.add(prompt);
			mainPanel.add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.add(back);
			buttonPanel.add(uLbl);
			buttonPanel.add(usernameField);
			buttonPanel.add(pLbl);
			buttonPanel.add(passwordField);
			buttonPanel.add(login);
			// add main container
			helpDeskFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			helpDeskFrame.setContentPane(mainPanel);
			helpDeskFrame.setSize(500,300);
			helpDeskFrame.setVisible(true);
		}
		else if(e.getActionCommand().equals("back")){
			helpDeskFrame.setVisible(false);
			// showLogin rebuilds the start window and makes a fresh key pair.
			showLogin();
		}
		else if(e.getActionCommand().equals("login")){
			// attempt to connect with data inputted, if unsuccessful, try again
			if(usernameField.getText().length() > 0 || passwordField.getPassword().length > 0){
				try{
					connect("help-desk");
				}catch(IOException e1){
					e1.printStackTrace();
				}
			}
		}
		else if(e.getActionCommand().equals("anonymous")){
			// attempt to connect with data inputted, if unsuccessful, try again
			try{
				connect(e.getActionCommand());
			}catch(IOException e1){
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Runs one whole login: TLS connect, key swap, then the exchange for the given type. On
	 * success it opens the chat window and starts the listener thread; on rejection it closes the
	 * socket.
	 */
	private void connect(String type)throws IOException{

		byte[] publicKeyEncoded;
		SSLSocketFactory sslsocketfactory = null;
		SSLSocket socket = null;
		// set up cipher and keystore check
		try{
			// The server's key is filled in only after it arrives below.
			this.rsaCipher = new RsaCipher();
			this.rsaCipher.privateKey = privateKey;
			publicKeyEncoded = publicKey.getEncoded();

			File trustStorePath = new File("res/mySrvKeystore");
			// The program cannot continue without this file, so it exits here.
			if(!trustStorePath.isFile()){
				JOptionPane.showMessageDialog(loginFrame, "keystore not located in res/mySrvKeystore");
				System.exit(0);
			}
			// These must be set before getDefault, since the default factory reads them when it is
			// first created.
			System.setProperty("javax.net.ssl.trustStore", "res/mySrvKeystore");
			System.setProperty("javax.net.ssl.trustStorePassword", "123456");
			sslsocketfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			int portNumber = Integer.parseInt(portField.getText());
			socket = (SSLSocket) sslsocketfactory.createSocket(serverField.getText(),portNumber);
		}catch(Exception e){
			System.out.println("Unable to connect..............");
			System.out.println("You may have put in the wrong server information");
			System.out.println();
			JOptionPane.showMessageDialog(loginFrame, "Unable to connect, please check server information again");
			return;
		}

		outputStream = new DataOutputStream(socket.getOutputStream());
		// Frame bytes are read through this reader as well, since it buffers ahead; ISO-8859-1 maps
		// each byte to one char.
		inputReader = new BufferedReader(new InputStreamReader(socket.getInputStream(),StandardCharsets.ISO_8859_1));

		// add shutdown hook
		if(this.closeHook == null) {
			// A second connect from the same window reuses the hook with the new socket and stream
			// instead of adding another.
			this.closeHook = new LogoutThread(this,socket,outputStream);
			Runtime.getRuntime().addShutdownHook(this.closeHook);
		}
		else{
			this.closeHook.gui = this;
			this.closeHook.socket = socket;
			this.closeHook.output = outputStream;
		}

		try{
			// write login type to server
			outputStream.writeBytes(type + '\n');

			// send in client's public key
			outputStream.writeBytes(publicKeyEncoded.length + "\n");
			// getEncoded gives the X.509 form, the same form readPublicKey expects back from the
			// server.
			outputStream.write(publicKeyEncoded);
			outputStream.flush();

			// get server public key
			this.rsaCipher.publicKey = ClientGUI.readPublicKey(inputReader,socket);
			// login process from here
			String serverResponse;

			// anon user
			if(type.equals("anonymous")){
				// receive socket info from server
				serverResponse = this.readEncrypted(inputReader,socket);
				// The expected reply looks like "Server:Welcome Anonymous3!"; splitting at the
				// first colon gives "Server" and the text. Any other shape ends the login with no
				// window.
				String[] info = serverResponse.split(":",2);
				if(info.length < 2)
					return;
				if(!info[0].equals("Server"))
					return;
				// A trailing "!" marks acceptance; otherwise info[1] holds the server's reason,
				// which is shown in a dialog.
				if(serverResponse.endsWith("!")){
					String[] words = info[1].split(" "); // Welcome Anonymous#!
					// Keeps the last word without its final character, so "Anonymous3!" becomes
					// "Anonymous3".
					username = words[words.length-1].substring(0,words[words.length-1].length()-1);

					// get other client info
					serverResponse = this.readEncrypted(inputReader,socket);
					// With at most five pieces, words[2] is the third space-separated token; it
					// names the first tab, and the whole reply is shown there.
					words = serverResponse.split(" ",5); // Clients Users : 
					// create tab for server
					ChatTab newTab = new ChatTab(words[2]);
					// addTab, reached through showChatWindow, replaces this entry with one tied to
					// the visible widgets.
					this.chatTabs.put(words[2], newTab);

					// Must be set before showChatWindow, because addTab reads loginType.
					loginType = type;

					// display login
					showChatWindow(words[2]);
					appendMessage(serverResponse);
					// start new thread for server incoming messages
					ServerListener serverListener = new ServerListener(this,socket,inputReader);
					// From here on the listener thread owns the reader, and connect reads nothing
					// more.
					new Thread(serverListener).start();
				}
				else{
					JOptionPane.showMessageDialog(loginFrame, info[1]);
					socket.close();
				}
			}
			// help desk user
			else {
				// The username and the password hash go as two separate encrypted messages, in
				// that order.
				this.sendEncrypted(usernameField.getText());

				String password = "";
				for(char c : passwordField.getPassword()){
					password += c;
				}
				// Only the hex SHA-256 of the password is sent, and it is encrypted with the
				// server's key.
				this.sendEncrypted(hashSha256(password));

				// read response from server
				serverResponse = this.readEncrypted(this.inputReader,socket);
				// Success needs this exact reply, which is also shown in the new tab.
				if(serverResponse.equals("Server:SUCCESSFUL REGISTRATION")){
					username = usernameField.getText();
					loginType = type;
					// create Main tab for server
					ChatTab newTab = new ChatTab(this.username);
					// Help-desk users start in a tab named "Main"; addTab replaces this entry too.
					this.chatTabs.put("Main",newTab);
					//display login
					showChatWindow(null);
					appendMessage(serverResponse);
					// start new thread for server incoming messages
					ServerListener serverListener = new ServerListener(this,socket,inputReader);
					new Thread(serverListener).start();
				}
				else{
					// Known failure replies get a dialog; any other reply only closes the socket.
					if(serverResponse.startsWith("Server:Incorrect username or password"))
						JOptionPane.showMessageDialog(loginFrame, "Invalid username or password, please try again");
					else if(serverResponse.startsWith("Server:Too many login attempts, account has been locked for")){
						JOptionPane.showMessageDialog(loginFrame, serverResponse);
					}
					socket.close();
				}
			}
		}catch(SocketException e){
			// Only SocketException is handled here; other I/O errors go up to actionPerformed.
			System.out.println("Whoa server is missing! Better close the socket");
			socket.close();
		}
	}

	// generate the client's public/private keys
	private static PublicKey generateKeyPair(){
		// Makes a 1024-bit RSA pair, keeps the private half in the static field and returns the
		// public half; if RSA is unavailable it shows a dialog and exits.
		if(!keyGenFailed){
			try{
				KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
				keyGen.initialize(1024);
				KeyPair pair = keyGen.genKeyPair();
				privateKey = pair.getPrivate();
				return pair.getPublic();
			}catch(NoSuchAlgorithmException e){
				JOptionPane.showMessageDialog(loginFrame, "Problems with generating RSA keys. Cannot continue operation without generating keys.");
				System.exit(0);
				keyGenFailed = true;
			}
		}
		return null;
	}

	// hash a password with SHA-256 into a hex string
	private static String hashSha256(String passWord){
		// Null comes back only when SHA-256 is unavailable.
		String hashedPass = null;
		try{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// hash password
			byte[] digest = md.digest(passWord.getBytes());
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < digest.length;++i){
				// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so
				// each byte gives exactly two digits: 0x0f gives 271, "10f", then "0f", and -1
				// masks to 255, "1ff", then "ff". A 32-byte digest gives 64 characters.
				sb.append(Integer.toString((digest[i] & 0xff) + 0x100,16).substring(1));
			}
			hashedPass = sb.toString();
		}catch(NoSuchAlgorithmException e){
			System.out.println("Error: Algo SHA-256 does not exist");
		}
		return hashedPass;
	}

	// append a message to the messageArea
	public final void appendMessage(String message){
		// Messages have the form "sender:text", split at the first colon only, so colons inside
		// the text survive. "Server" messages go to every tab and others to the sender's tab:
		// "userB: hi" appends "<userB>: hi" to tab userB.
		String info[] = message.split(":",2);
		if(info[0].equals("Server")){
			Enumeration<ChatTab> chats = this.chatTabs.elements();
			while(chats.hasMoreElements()){
				ChatTab chat = chats.nextElement();
				chat.messageArea.append("<" + info[0] + ">: " + info[1].trim() + "\n");
			}
		}
		else{
			ChatTab chat = this.chatTabs.get(info[0]);
			chat.messageArea.append("<" + info[0] + ">: " + info[1].trim() + "\n");
		}
	}

	private void showChatWindow(String newTab){
		// A fresh tabbed pane is made and added on each call; addTab puts tabs into this.tabs, so
		// the pane must exist first.
		tabs = new JTabbedPane();
		this.chatFrame.getContentPane().add(tabs,BorderLayout.CENTER);

		if(newTab != null){
			addTab(newTab);
		}
		else{
			addTab("Main");
		}
		// Both login windows are hidden, whichever path led here.
		this.loginFrame.setVisible(false);
		this.helpDeskFrame.setVisible(false);
		this.chatFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.chatFrame.setSize(500,300);
		this.chatFrame.setVisible(true);
	}

	/**
	 * Builds one tab's widgets and stores them under tabName in chatTabs, replacing any entry with
	 * that name; the tab title is the same name, which SendListener uses as the recipient.
	 */
	public final void addTab(String tabName){
		JPanel chatTab = new JPanel();
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		JPanel southPanel = new JPanel();
		southPanel.setLayout(new GridBagLayout());
		JTextArea messageArea = new JTextArea();
		messageArea.setEditable(false);
		messageArea.setLineWrap(true);
		JTextField inputField = new JTextField(30);
		inputField.requestFocusInWindow();
		JButton sendButton = new JButton("Send Message");
		chatTab.setLayout(new BorderLayout(0,0));
		GridBagConstraints inputConstraints = new GridBagConstraints();
		inputConstraints.insets = new Insets(10, 10, 10, 0); //padding
		inputConstraints.anchor = GridBagConstraints.LINE_START;
		inputConstraints.fill = GridBagConstraints.HORIZONTAL;
		// Weights of 52 to 1 give nearly all spare width to the input field, while the button
		// keeps its natural size.
		inputConstraints.weightx = 52.0;
		inputConstraints.weighty = 1.0;
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		buttonConstraints.insets = new Insets(10, 10, 10, 10); //padding
		buttonConstraints.anchor = GridBagConstraints.LINE_END;
		buttonConstraints.fill = GridBagConstraints.NONE;
		buttonConstraints.weightx = 1.0;
		buttonConstraints.weighty = 1.0;

		ChatTab newTab = new ChatTab(tabName,messageArea,inputField,sendButton);
		this.chatTabs.put(tabName,newTab);
		// Enter in the field and a click on the button both send, each through its own listener
		// bound to this tab.
		newTab.inputField.addActionListener(new SendListener(this,newTab));
		newTab.sendButton.addActionListener(new SendListener(this,newTab));

		mainPanel.add(new JScrollPane(messageArea),BorderLayout.CENTER);
		// Only help-desk logins get a user list; anonymous tabs keep null list fields.
		if(this.loginType.equals("help-desk")){
			DefaultListModel userListModel = new DefaultListModel();
			JList userList = new JList(userListModel);
			userList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			userList.setSelectedIndex(0);
			userList.addListSelectionListener(this);
			userList.setVisibleRowCount(15);
			userList.addMouseListener(this);
			JScrollPane userListPane = new JScrollPane(userList);
			// The model must be attached before updateUserList runs, because that call clears and
			// refills the model of every tab in chatTabs, this new one included.
			newTab.userListModel = userListModel;
			newTab.userListPane = userListPane;
			// Refills the list with the last known users; if there are none yet, it only clears
			// the models.
			updateUserList(this.onlineUsers);
			mainPanel.add(newTab.userListPane,BorderLayout.EAST);
		}
		southPanel.add(inputField,inputConstraints);
		southPanel.add(sendButton,buttonConstraints);
		mainPanel.add(southPanel,BorderLayout.SOUTH);
		chatTab.add(mainPanel);
		this.tabs.add(tabName,chatTab);
	}

	/**
	 * Checks the titles in the pane, not the chatTabs keys.
	 */
	public final boolean hasTab(String tabName){
		for(int i = 0;i < this.tabs.getTabCount();++i){
			if(this.tabs.getTitleAt(i).equals(tabName))
				return true;
		}
		return false;
	}

	/**
	 * Removes both the pane tab and the map entry with that name.
	 */
	public final void removeTab(String tabName){
		for(int i = 0;i < this.tabs.getTabCount();++i){
			if(this.tabs.getTitleAt(i).equals(tabName)){
				this.tabs.remove(i);
				this.chatTabs.remove(tabName);
			}
		}
	}

	/**
	 * tabName must be a chatTabs key, since the lookup result is used directly.
	 */
	public final void disableTab(String tabName){
		this.chatTabs.get(tabName).inputField.setEnabled(false);
		this.chatTabs.get(tabName).sendButton.setEnabled(false);
	}

	public final void enableTab(String tabName){
		this.chatTabs.get(tabName).inputField.setEnabled(true);
		this.chatTabs.get(tabName).sendButton.setEnabled(true);
	}

	@Override
	public void valueChanged(ListSelectionEvent e){
	}

	/**
	 * Stores the list and refills each tab's user list, then enables or disables each tab by
	 * whether its title is online. Titles such as Anonymous7 always fall to the enable branch.
	 */
	public final void updateUserList(String[] newList){
		this.onlineUsers = newList;
		// Names are joined as ":a:b:" so a title matches only as a whole name: "bob" matches
		// ":bob:" but not ":bobby:".
		String allUsers = ":";
		Enumeration<ChatTab> chats = this.chatTabs.elements();
		while(chats.hasMoreElements()){
			ChatTab tab = chats.nextElement();
			DefaultListModel listModel = tab.userListModel;
			listModel.removeAllElements();
			if(this.onlineUsers != null){
				for(String user : this.onlineUsers){
					listModel.addElement(user);
					allUsers += user + ":";
				}
				System.out.println("");
			}
		}
		// With a null list only the models are cleared, and no tab changes state.
		if(this.onlineUsers == null)
			return;
		//if a tab exists for a user who is now offline, tell user
		for(int i = 0;i < this.tabs.getTabCount();++i){
			// if user is not online, disable message area
			if(!allUsers.contains(":" + this.tabs.getTitleAt(i) + ":") && !this.tabs.getTitleAt(i).matches("Anonymous[0-9]+")){
				disableTab(this.tabs.getTitleAt(i));
			}
			// else if user is online, but tab is disabled, enable it
			else{
				enableTab(this.tabs.getTitleAt(i));
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e){
		// Only user lists register this listener, so the source is a JList. A double click opens a
		// tab for the clicked user, unless one exists or it is the user's own name, and then
		// selects it; locationToIndex gives -1 on an empty list, which is skipped.
		JList userList = (JList)e.getSource();
		if(e.getClickCount() == 2){
			int index = userList.locationToIndex(e.getPoint());
			if(index >= 0){
				Object obj = userList.getModel().getElementAt(index);
				// open tab only if tab doesn't exist and user clicked on another user
				if(!this.hasTab(obj.toString()) && !obj.toString().equals(this.username))
					this.addTab(obj.toString());
				// set to newly opened tab
				for(int i = 0;i < this.tabs.getTabCount();++i){
					if(this.tabs.getTitleAt(i).equals(obj.toString()))
						this.tabs.setSelectedIndex(i);
				}
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e){}
	@Override
	public void mouseReleased(MouseEvent e){}
	@Override
	public void mouseEntered(MouseEvent e){}
	@Override
	public void mouseExited(MouseEvent e){}

	// encrypt the message using the server's public key; false if it was not sent
	public final boolean sendEncrypted(String message){
		// The single Cipher is set up again on every call because readEncrypted switches it to
		// decrypt mode. PKCS#1 padding limits plaintext to the key length in bytes minus 11, for
		// example 117 bytes for a 1024-bit key; longer text throws, and false comes back.
		try{
			this.rsaCipher.cipher.init(Cipher.ENCRYPT_MODE,this.rsaCipher.publicKey);
			byte[] encrypted = this.rsaCipher.cipher.doFinal(message.getBytes());
			outputStream.writeBytes(encrypted.length + "\n");
			outputStream.write(encrypted);
			outputStream.flush();
			return true;
		}catch(IOException e1){
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	// decrypt the message using the client's private key
	public final String readEncrypted(BufferedReader input,Socket socket){
		// Reads one message, a decimal length line then that many bytes, and decrypts it with this
		// client's private key. Any failure, including a closed stream where readLine gives null
		// and parseInt throws, returns null.
		try{
			int msgSize = Integer.parseInt(input.readLine());
			byte[] msgBytes = readBytes(input,msgSize);

			this.rsaCipher.cipher.init(Cipher.DECRYPT_MODE, this.rsaCipher.privateKey);
			byte[] decrypted = this.rsaCipher.cipher.doFinal(msgBytes);
			return new String(decrypted);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}catch(IOException e1){
			e1.printStackTrace();
		}catch(Exception e2){
			System.out.println("readIncoming: exception e");
			e2.printStackTrace();
		}
		System.out.println("readIncoming (ClientGUI) is returning a NULL value!");
		return null;
	}

	private static PublicKey readPublicKey(BufferedReader input,Socket socket){
		try{
			// Uses the same framing as readEncrypted, but the bytes are an unencrypted X.509 key;
			// null comes back on any failure.
			int msgSize = Integer.parseInt(input.readLine());
			byte[] msgBytes = readBytes(input,msgSize);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			EncodedKeySpec keySpec = new X509EncodedKeySpec(msgBytes);
			return keyFactory.generatePublic(keySpec);
		}catch(NoSuchAlgorithmException| InvalidKeySpecException e1){
		}catch(IOException e){
			e.printStackTrace();
		}
		System.out.println("getClientKey (Server) is returning a NULL value!");
		return null;
	}

	// read a message of the announced size, growing the buffer only as bytes arrive
	private static byte[] readBytes(BufferedReader input,int size) throws IOException{
		// Reads one char at a time; because the reader decodes ISO-8859-1, each value is 0 to 255,
		// and writing it back restores the original byte. Negative sizes and an early end of
		// stream throw.
		if(size < 0)
			throw new IOException("Invalid message size: " + size);
		// The starting capacity is capped: a size of 100 reserves 100, but a claimed 10,000,000
		// reserves 8192 and grows only as data actually arrives.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(size,8192));
		for(int i = 0; i < size ;++i){
			int b = input.read();
			if(b < 0)
				throw new IOException("Connection closed while reading message");
			buffer.write(b);
		}
		return buffer.toByteArray();
	}
}
