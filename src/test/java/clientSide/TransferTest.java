package clientSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TransferTest extends ClientTestSupport{
	@Test
	public void agentHandsUserToAnotherAgent() throws Exception{
		ClientGUI alice = loginAgent("alice","alice123");
		ClientGUI bob = loginAgent("bob","bob123");
		waitFor(() -> alice.chatTabs.get("Main").userListModel.contains("bob"));
		ClientGUI user = loginAnonymous();
		waitFor(() -> text(alice,"Anonymous1").endsWith("has joined the chat.\n"));

		// The transfer command is typed into the user's tab, and carol is not logged in.
		send(alice,"Anonymous1","Anonymous1-transfer:carol",true);
		waitFor(() -> text(alice,"Anonymous1").endsWith("<Server>: Unable to transfer Anonymous1 to carol.\n"));
		assertTrue(enabled(alice,"Anonymous1") && enabled(user,"alice"));
		assertEquals(1,user.tabs.getTabCount());

		send(alice,"Anonymous1","Anonymous1-transfer:bob",true);
		waitFor(() -> text(user,"bob").endsWith("<Server>: You have been transferred to: 'bob'\n"));
		// The user's tab for alice stays open but is disabled.
		assertTrue(enabled(user,"bob") && !enabled(user,"alice"));
		waitFor(() -> text(bob,"Anonymous1").endsWith("<Server>: User 'Anonymous1' has been transferred to you by alice.\n"));
		assertTrue(enabled(bob,"Anonymous1"));
		waitFor(() -> text(alice,"Anonymous1").endsWith("<Server>: Anonymous1 has been successfully transferred.\n"));
		assertTrue(!enabled(alice,"Anonymous1"));

		// Messages now flow between the user and bob.
		send(user,"bob","thanks",true);
		waitFor(() -> text(bob,"Anonymous1").endsWith("<Anonymous1>: thanks\n"));
		send(bob,"Anonymous1","welcome",false);
		waitFor(() -> text(user,"bob").endsWith("<bob>: welcome\n"));
	}
}
