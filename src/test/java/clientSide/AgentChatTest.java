/*
 * Checks chat between two agents. Double-clicking an agent in the Main list opens and selects a
 * tab for them. The first message makes the server open a matching tab at the receiver, and
 * replies then land in that same tab.
 */
package clientSide;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AgentChatTest extends ClientTestSupport{
	@Test
	public void doubleClickOpensTabAndFirstMessageOpensOneAtTheOtherAgent() throws Exception{
		ClientGUI alice = loginAgent("alice","alice123");
		ClientGUI bob = loginAgent("bob","bob123");
		waitFor(() -> alice.chatTabs.get("Main").userListModel.contains("bob"));

		// Double-clicking one's own name opens nothing, so the count stays at the single tab made
		// at login.
		doubleClick(alice,"Main","alice");
		assertEquals(1,alice.tabs.getTabCount());
		doubleClick(alice,"Main","bob");
		assertEquals("bob",alice.tabs.getTitleAt(alice.tabs.getSelectedIndex()));

		send(alice,"bob","hi bob",true);
		waitFor(() -> text(bob,"alice").equals("<alice>: hi bob\n"));
		send(bob,"alice","hi alice",false);
		waitFor(() -> text(alice,"bob").equals("<alice>: hi bob\n<bob>: hi alice\n"));
	}
}
