/*
 * Gives each client test its own server process on a free port, plus helpers that drive ClientGUI
 * windows as a user would. A test's server starts on its first openClient call, so every test gets
 * a fresh process and anonymous names start again at Anonymous1. After the test, stopServer ends
 * that process and disposes all windows. Widget changes run on the Swing thread through onEdt,
 * presses are queued with invokeLater so that modal dialogs do not block the test, and waitFor
 * polls for results that arrive later from the server.
 */
package clientSide;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;

/**
 * Starts the stand-in server as the README does and drives real clients through their widgets.
 */
abstract class ClientTestSupport{
	private Process server;
	private int port;

	@After
	public void stopServer() throws Exception{
		// StartTest never opens a client, so there may be no server to stop.
		if(server != null){
			server.destroy();
			// Waiting for the process to end keeps the next test from starting while this server
			// still runs.
			server.waitFor();
		}
		onEdt(() -> {
			// Disposing every window stops showing() from finding this test's login or dialog
			// windows in the next test.
			for(Window window : Window.getWindows())
				window.dispose();
			return null;
		});
	}

	private void startServer() throws Exception{
		// Binding port 0 lets the system pick a free port; the socket is then closed again so the
		// server process can bind that port.
		try(ServerSocket free = new ServerSocket(0)){
			port = free.getLocalPort();
		}
		// Runs the server source file in single-file mode with the same Java installation, passing
		// the port as its only argument. The path is relative, so the tests must run from the
		// project root.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java","stubs/HelpDeskServer.java",String.valueOf(port))
				.redirectErrorStream(true).start();
		BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String line = output.readLine();
		// The server prints its listening line only after binding its socket, so reading that
		// first line blocks until clients can connect.
		assertTrue("server did not start: " + line,line != null && line.contains("listening"));
		// The rest of the output, stderr included, is copied on a background thread so the server
		// never stalls on a full pipe.
		new Thread(() -> output.lines().forEach(System.out::println)).start();
	}

	/**
	 * Shows the login window as the program does, pointed at this test's server.
	 */
	ClientGUI openClient() throws Exception{
		if(server == null)
			startServer();
		return onEdt(() -> {
			ClientGUI.showLogin();
			ClientGUI gui = (ClientGUI)loginFrame().getContentPane();
			// The port field is found by its default text, 51000, so this must run before anything
			// edits that field.
			find(gui,JTextField.class,f -> f.getText().equals("51000")).setText(String.valueOf(port));
			return gui;
		});
	}

	ClientGUI loginAnonymous() throws Exception{
		ClientGUI gui = openClient();
		press(gui,"Anonymous user");
		// Tabs exist only after a successful login, and an anonymous user starts with a single tab
		// for the assigned agent.
		waitFor(() -> gui.tabs != null && gui.tabs.getTabCount() == 1);
		return gui;
	}

	ClientGUI loginAgent(String name,String password) throws Exception{
		ClientGUI gui = openClient();
		press(gui,"Help-Desk user");
		pressLogin(name,password);
		// The server sends the agent list after registration, so seeing one's own name in it means
		// the login is complete.
		waitFor(() -> gui.tabs != null && gui.tabs.indexOfTab("Main") >= 0 && gui.chatTabs.get("Main").userListModel.contains(name));
		return gui;
	}

	/**
	 * Fills the shown username/password window and presses Login.
	 */
	static void pressLogin(String name,String password) throws Exception{
		waitFor(() -> showing(JPasswordField.class) != null);
		onEdt(() -> {
			Container window = showing(JPasswordField.class);
			// JPasswordField extends JTextField, so the username field is the text field that is
			// not a password field.
			find(window,JTextField.class,f -> !(f instanceof JPasswordField)).setText(name);
			find(window,JPasswordField.class,f -> true).setText(password);
			return null;
		});
		press(showing(JPasswordField.class),"Login");
	}

	static JFrame loginFrame(){
		// Returns the first JFrame whose content pane is a ClientGUI, or null before showLogin has
		// run.
		for(Frame frame : Frame.getFrames()){
			if(frame instanceof JFrame && ((JFrame)frame).getContentPane() instanceof ClientGUI)
				return (JFrame)frame;
		}
		return null;
	}

	/**
	 * The first showing window that holds a component of the given type.
	 */
	static Container showing(Class<? extends Component> type){
		for(Window window : Window.getWindows()){
			if(window.isShowing() && find(window,type,c -> true) != null)
				return window;
		}
		return null;
	}

	static <T extends Component> T find(Container root,Class<T> type,Predicate<T> test){
		// The search is depth-first, and each child is tested before its own children, so the
		// first match in component order wins. It returns null when nothing matches.
		for(Component child : root.getComponents()){
			if(type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if(child instanceof Container){
				T found = find((Container)child,type,test);
				if(found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Presses the button later on the Swing thread, since a press may open a modal dialog.
	 */
	static void press(Container root,String text){
		// The method reference binds its target at once, so a missing button throws
		// NullPointerException here on the test thread rather than later.
		SwingUtilities.invokeLater(find(root,AbstractButton.class,b -> text.equals(b.getText()))::doClick);
	}

	/**
	 * Waits for a message dialog, closes it and returns its text.
	 */
	static String closeDialog() throws Exception{
		// A JOptionPane message dialog holds the pane inside a JDialog, so the wait ends once such
		// a dialog is showing.
		waitFor(() -> showing(JOptionPane.class) instanceof JDialog);
		return onEdt(() -> {
			JDialog dialog = (JDialog)showing(JOptionPane.class);
			dialog.dispose();
			// The dialog's components survive dispose, so the message can be read afterwards.
			// getMessage returns an Object, hence String.valueOf.
			return String.valueOf(find(dialog,JOptionPane.class,p -> true).getMessage());
		});
	}

	/**
	 * Types into a tab as its user would, with the button or with Enter, and returns once the press
	 * is handled or has opened a dialog.
	 */
	static void send(ClientGUI gui,String tabName,String text,boolean enter) throws Exception{
		ChatTab tab = onEdt(() -> {
			gui.tabs.setSelectedIndex(gui.tabs.indexOfTab(tabName));
			ChatTab selected = gui.chatTabs.get(tabName);
			selected.inputField.setText(text);
			return selected;
		});
		// postActionEvent fires the field's action listeners as pressing Enter would.
		SwingUtilities.invokeLater(enter ? tab.inputField::postActionEvent : tab.sendButton::doClick);
		// This empty task is queued after the press, so it returns only once the press has run. If
		// the press opens a modal dialog, that dialog's own event loop still runs the task.
		onEdt(() -> null);
	}

	static void doubleClick(ClientGUI gui,String tabName,String user) throws Exception{
		onEdt(() -> {
			JList list = (JList)gui.chatTabs.get(tabName).userListPane.getViewport().getView();
			int index = ((DefaultListModel)list.getModel()).indexOf(user);
			// A user who is not in the list gives index -1 and null bounds, so this line then
			// throws.
			Rectangle cell = list.getCellBounds(index,index);
			// Only a MOUSE_CLICKED event with a click count of 2 is sent, one pixel inside the
			// cell, with no press or release before it.
			list.dispatchEvent(new MouseEvent(list,MouseEvent.MOUSE_CLICKED,System.currentTimeMillis(),0,cell.x + 1,cell.y + 1,2,false));
			return null;
		});
	}

	static String text(ClientGUI gui,String tabName){
		ChatTab tab = gui.chatTabs.get(tabName);
		// A missing tab reads as empty, so waitFor conditions can poll before the server has had
		// that tab opened.
		return tab == null ? "" : tab.messageArea.getText();
	}

	static boolean enabled(ClientGUI gui,String tabName){
		ChatTab tab = gui.chatTabs.get(tabName);
		return tab.inputField.isEnabled() && tab.sendButton.isEnabled();
	}

	/**
	 * Runs the logout hook that connect() registered, as the runtime does at exit.
	 */
	static LogoutThread runLogoutHook(ClientGUI gui) throws Exception{
		// The hook is a private field of ClientGUI, so it is read by reflection.
		Field field = ClientGUI.class.getDeclaredField("closeHook");
		field.setAccessible(true);
		LogoutThread hook = (LogoutThread)field.get(gui);
		// Removing the hook first stops the runtime from trying to start this same thread again at
		// exit.
		Runtime.getRuntime().removeShutdownHook(hook);
		hook.start();
		// join returns once the logout has finished, so callers can check the hook's socket at
		// once.
		hook.join();
		return hook;
	}

	static <T> T onEdt(Callable<T> task) throws Exception{
		FutureTask<T> future = new FutureTask<T>(task);
		// invokeAndWait throws an Error when called on the Swing thread itself, so these helpers
		// must run on the test thread. An exception thrown by the task comes back from get wrapped
		// in an ExecutionException.
		SwingUtilities.invokeAndWait(future);
		return future.get();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException{
		// Polls every 50 ms for up to 15 seconds, evaluating the condition on the test thread, and
		// fails the test if it never holds.
		for(long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)){
			if(condition.getAsBoolean())
				return;
		}
		fail("condition not met in time");
	}
}
