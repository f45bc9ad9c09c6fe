/*
 * Runs a receive loop that reads one decrypted server message at a time and, by its prefix, opens,
 * enables, disables or removes chat tabs in the ClientGUI before echoing the message to the chat
 * display. "Server:List:" messages replace the user list and are not echoed, and "ServerCmd:"
 * messages only open a tab. The loop stops when "Server:Good Bye" arrives, which closes the socket
 * and exits the process, or on any exception.
 */
package clientSide;

import java.io.BufferedReader;
import java.net.Socket;
import java.util.Enumeration;

final class ServerListener implements Runnable {
    private ClientGUI gui;
    private Socket socket;
    private BufferedReader reader;

    ServerListener(ClientGUI clientGUI, Socket socket, BufferedReader reader) {
        this.gui = clientGUI;
        this.socket = socket;
        this.reader = reader;
    }

    @Override
    public final void run() {
        try {
            boolean running = true;
            String[] token;
            while (running) {
                String serverResponse = gui.readEncrypted(reader, socket);
                boolean handled = false;

                // With limit 3, "Server:List:ann:bob" splits into "Server", "List" and "ann:bob",
                // so names that follow keep their colons until the second split.
                token = serverResponse.split(":", 3);
                if (token.length == 3) {
                    if (token[0].equals("Server") && token[1].equals("List")) {
                        gui.updateUserList(token[2].split(":"));
                        handled = true;
                    }
                }

                if (serverResponse.startsWith("Server:User '")) {
                    // For "Server:User 'bob' joined", splitting on the quote leaves the tab name
                    // "bob" in token[1].
                    token = serverResponse.split("'", 3);

                    if (!gui.hasTab(token[1]))
                        gui.addTab(token[1]);
                    else
                        gui.enableTab(token[1]);

                    if (gui.hasTab("Main"))
                        gui.removeTab("Main");
                } else if (serverResponse.startsWith("Server:Help-Desk Agent ")) {
                    // For "Server:Help-Desk Agent Ann is here", the space split yields
                    // "Server:Help-Desk", "Agent", "Ann" and the rest, so token[2] is the agent's
                    // name.
                    token = serverResponse.split(" ", 4);

                    if (!gui.hasTab(token[2]))
                        gui.addTab(token[2]);

                    if (gui.hasTab("Main"))
                        gui.removeTab("Main");
                } else if (serverResponse.startsWith("Server:") && (serverResponse.endsWith(" has left the chat.") || serverResponse.endsWith(" has been successfully transferred."))) {
                    // For "Server:Ann has left the chat.", token[0] is "Server:Ann" and the
                    // substring gives "Ann".
                    token = serverResponse.split(" ", 2);
                    // strip the leading "Server:" prefix to get the tab name
                    String agentTab = token[0].substring(7);
                    gui.disableTab(agentTab);
                } else if (serverResponse.startsWith("Server:You have been transferred to: ")) {

                    token = serverResponse.split("'", 3);
                    String otherAgentTabName = token[1];

                    ChatTab otherAgentTab;
                    // Input is switched off on every existing tab before the tab named between the
                    // quotes is added or re-enabled.
                    Enumeration<ChatTab> otherAgents = gui.chatTabs.elements();
                    while (otherAgents.hasMoreElements()) {
                        otherAgentTab = otherAgents.nextElement();
                        otherAgentTab.inputField.setEnabled(false);
                        otherAgentTab.sendButton.setEnabled(false);
                    }

                    if (!gui.hasTab(otherAgentTabName))
                        gui.addTab(otherAgentTabName);
                    else
                        gui.enableTab(otherAgentTabName);
                } else if (serverResponse.startsWith("ServerCmd:")) {
                    if (!gui.hasTab(serverResponse.split(":", 2)[1]))
                        gui.addTab(serverResponse.split(":", 2)[1]);
                }

                // ServerCmd messages and handled user-list messages are never echoed; every other
                // message is.
                if (!serverResponse.split(":")[0].equals("ServerCmd"))
                    if (!handled)
                        gui.appendMessage(serverResponse);

                // The socket is closed, the loop spins until isClosed reports true, and only then
                // does the process exit.
                if (serverResponse.equals("Server:Good Bye")) {
                    socket.close();
                    System.out.println();
                    System.out.println("Please wait as socket is properly closed...");
                    while (!socket.isClosed()) {

                    }
                    System.out.println("Thank you for waiting, program will now exit");
                    System.exit(0);
                }
            }
        } catch (Exception e) {
            // Any failure, including a read after the socket closes, ends the listener without
            // output.
            return;
        }
    }
}
