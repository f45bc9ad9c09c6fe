/*
 * Sets the system look and feel, printing any failure, then opens the login window.
 */
package clientSide;

import javax.swing.UIManager;

final class GuiStarter implements Runnable {
	public final void run(){
		try{
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());
		}catch(Exception e){
			e.printStackTrace();
		}
		ClientGUI.showLogin();
	}
}
