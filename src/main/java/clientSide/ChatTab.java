/*
 * Holds the widgets of one chat conversation; ClientGUI keys these by tab name in chatTabs and
 * reads and changes their fields directly.
 */
package clientSide;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class ChatTab{
	JButton sendButton;
	JTextField inputField;
	JTextArea messageArea;
	DefaultListModel userListModel;
	JScrollPane userListPane;

	public ChatTab(String name){
		this.messageArea = new JTextArea();
		this.messageArea.setEditable(false);
		this.messageArea.setLineWrap(true);

		this.inputField = new JTextField(30);
		this.inputField.requestFocusInWindow();

		this.sendButton = new JButton("Send Message");
	}
	/**
	 * Wraps widgets that are already laid out in a tab, so changes made through this object show
	 * on screen; the user list fields stay null until set.
	 */
	public ChatTab(String name,JTextArea messageArea,JTextField inputField,JButton sendButton){
		this.messageArea = messageArea;
		this.inputField = inputField;
		this.sendButton = sendButton;
	}
}
