/*
 * Handles Enter or the send button for one tab: ".clear" empties the tab only on this side, text
 * containing "-transfer:" is sent encrypted as typed, and any other text is sent encrypted with a
 * recipient prefix and echoed under the user's name.
 */
package clientSide;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class SendListener implements ActionListener{
	private ChatTab tab;
	private ClientGUI gui;

	public SendListener(ClientGUI gui,ChatTab tab){
		this.gui = gui;
		this.tab = tab;
	}

	@Override
	public final void actionPerformed(ActionEvent e){
		if(tab.inputField.getText().length() > 0){
			if(tab.inputField.getText().equals(".clear")){
				tab.messageArea.setText("Cleared all messages\n");
			}
			else if(tab.inputField.getText().matches(".*-transfer:.*")) {
				gui.sendEncrypted(tab.inputField.getText());
			}
			else {
				// The recipient is the selected tab's title, so "hi" typed in tab userB goes out
				// as "userB:hi".
				int tabIndex = gui.tabs.getSelectedIndex();
				final String tabName = gui.tabs.getTitleAt(tabIndex);
				// A message that can't be sent stays in the field and is not shown as sent.
				if(!gui.sendEncrypted(tabName + ":" + tab.inputField.getText())){
					JOptionPane.showMessageDialog(tab.inputField, "Unable to send message: it may be too long, or the connection is lost");
					return;
				}
				tab.messageArea.append("<" + gui.username + ">: " + tab.inputField.getText() + "\n");
			}
			tab.inputField.setText("");
		}
		tab.inputField.requestFocusInWindow();
	}
}
