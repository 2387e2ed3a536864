// Stands in for the app's XMPP chat server: localhost only, SASL PLAIN with user id + access token (asked of the ApiServer), resource binding, stream management acks (XEP-0198), chat and group messages routed to online users and kept per receiver.
package stubserver;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jxmpp.jid.impl.JidCreate;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatServer {
    private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String SM = "urn:xmpp:sm:3";

    private final ApiServer api;
    private final ServerSocket serverSocket;
    private final String domain;
    private final List<Session> sessions = new ArrayList<>();
    private final Map<String, List<Message>> kept = new HashMap<>(); // bare jid (user or room) -> messages

    private class Session {
        final Socket socket;
        final Writer out;
        String userId, jid;
        int handled = -1; // stanzas handled since stream management was enabled, -1 before

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void write(CharSequence xml) throws IOException {
            out.write(xml.toString());
            out.flush();
        }
    }

    ChatServer(ApiServer api, String domain) throws IOException {
        this.api = api;
        this.domain = domain;
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Session session = new Session(serverSocket.accept());
                    new Thread(() -> serve(session), "chat-session").start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "chat-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    // Messages the server took for this user or room, oldest first.
    public synchronized List<Message> kept(String bareJid) {
        return new ArrayList<>(kept.getOrDefault(bareJid, new ArrayList<>()));
    }

    void stop() {
        try {
            serverSocket.close();
            for (Session session : sessionsCopy()) {
                session.socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private synchronized List<Session> sessionsCopy() {
        return new ArrayList<>(sessions);
    }

    private void serve(Session session) {
        synchronized (this) {
            sessions.add(session);
        }
        try {
            XmlPullParser parser = PacketParserUtils.newXmppParser(new InputStreamReader(session.socket.getInputStream(), StandardCharsets.UTF_8));
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "stream": // opened, or restarted after authentication
                        session.write("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' from='" + domain
                                + "' id='" + Long.toHexString(System.nanoTime()) + "' version='1.0'><stream:features>"
                                + (session.userId == null ? "<mechanisms xmlns='" + SASL + "'><mechanism>PLAIN</mechanism></mechanisms>"
                                : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><sm xmlns='" + SM + "'/>") + "</stream:features>");
                        break;
                    case "auth": {
                        // PLAIN: authzid \0 user id \0 access token
                        String[] plain = new String(Base64.getDecoder().decode(parser.nextText().trim()), StandardCharsets.UTF_8).split("\0");
                        if (plain.length == 3 && api.isAccessToken(plain[1], plain[2])) {
                            session.userId = plain[1];
                            session.write("<success xmlns='" + SASL + "'/>");
                        } else {
                            session.write("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
                        }
                        break;
                    }
                    case "enable":
                        // Stream management is enabled without checking that a resource is bound
                        // and without offering resumption, whereas XEP-0198 has a server answer an
                        // enable sent before resource binding with a failed element.
                        session.handled = 0;
                        session.write("<enabled xmlns='" + SM + "'/>");
                        break;
                    case "r":
                        session.write("<a xmlns='" + SM + "' h='" + session.handled + "'/>");
                        break;
                    case "a":
                        break;
                    case "iq":
                        iq(session, parser);
                        session.handled += session.handled >= 0 ? 1 : 0;
                        break;
                    default:
                        Stanza stanza = PacketParserUtils.parseStanza(parser);
                        // Presence stanzas, and messages without a bound sender or a to address,
                        // are parsed and then dropped, so no presence is broadcast or answered,
                        // unlike an XMPP server following RFC 6121.
                        if (stanza instanceof Message && session.jid != null && stanza.getTo() != null) {
                            route(session, (Message) stanza);
                        }
                        session.handled += session.handled >= 0 ? 1 : 0;
                }
            }
        } catch (Exception e) {
            // connection gone or broken stream: the session ends
        } finally {
            synchronized (this) {
                sessions.remove(session);
            }
            try {
                session.socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    // Binds the resource; other requests are not served.
    private void iq(Session session, XmlPullParser parser) throws Exception {
        String id = parser.getAttributeValue("", "id");
        String type = parser.getAttributeValue("", "type");
        String child = null;
        String resource = "res";
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (child == null) {
                    child = parser.getName();
                } else if ("resource".equals(parser.getName())) {
                    resource = parser.nextText();
                }
            }
        }
        if ("bind".equals(child) && session.userId != null) {
            session.jid = session.userId + "@" + domain + "/" + resource;
            session.write("<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + session.jid + "</jid></bind></iq>");
        } else if ("get".equals(type) || "set".equals(type)) {
            // Every get or set other than bind, roster requests included, gets service-unavailable
            // here, whereas an XMPP server following RFC 6121 answers roster requests itself.
            session.write("<iq type='error' id='" + id + "'><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
        }
    }

    private void route(Session session, Message message) throws Exception {
        message.setFrom(JidCreate.from(session.jid));
        String to = message.getTo().asBareJid().toString();
        List<String> receivers = new ArrayList<>();
        if (message.getType() == Message.Type.groupchat) {
            // a group: its members on the API server
            ApiServer.Room room = api.room(message.getTo().getLocalpartOrNull().toString());
            if (room != null) {
                receivers.addAll(room.members.keySet());
            }
        } else {
            receivers.add(message.getTo().getLocalpartOrNull().toString());
        }
        synchronized (this) {
            kept.computeIfAbsent(to, k -> new ArrayList<>()).add(message);
        }
        for (Session other : sessionsCopy()) {
            if (other != session && receivers.contains(other.userId) && other.jid != null) {
                other.write(message.toXML(null));
            }
        }
    }
}
