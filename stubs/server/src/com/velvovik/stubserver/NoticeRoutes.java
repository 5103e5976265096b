package com.velvovik.stubserver;

import com.velvovik.stubserver.StandInServer.Call;
import com.velvovik.stubserver.StandInServer.Check;
import com.velvovik.stubserver.StandInServer.Response;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Team announcements: each team's notice dialog ("notice:TEAM", all its members in it) holds the
 * notices its admin publishes (act "notice", title and sender in the metadata), pushed over the
 * chat host like messages; the notice page the app's web view opens (/notice/view?message_id=).
 */
public final class NoticeRoutes {

    private NoticeRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/notice/view", Check.NONE, NoticeRoutes::view);
    }

    /** As the team's admin publishes it on the web: stored in the notice dialog and pushed. */
    public static Chat.Message publish(Store store, Store.Team team, String title, String content) {
        Chat chat = store.chat;
        Store.Account admin = store.findAccount(team.admin);
        long now = System.currentTimeMillis();
        Chat.Dialog dialog = chat.find("notice:" + team.id);
        if (dialog == null) {
            dialog = new Chat.Dialog();
            dialog.id = "notice:" + team.id;
            dialog.type = "notice";
            dialog.name = team.name;
            dialog.entId = team.id;
            dialog.createDateline = now;
            for (Store.Account account : store.accounts) {
                if (account.team == team) {
                    dialog.members.add(account);
                }
            }
            chat.dialogs.add(dialog);
        }
        Chat.Message message = chat.add(dialog, admin, content, now);
        message.act = "notice";
        message.metadata = Json.obj("title", title, "sender_name", admin.name, "scope", "", "state", "0");
        chat.push(dialog, message, null);
        return message;
    }

    /** The page of a notice; after the first, it links the one before in a slide window (gSlideWindow). */
    private static Object view(Call call) throws ApiError {
        for (Chat.Dialog dialog : call.store.chat.dialogs) {
            Chat.Message earlier = null;
            for (Chat.Message message : dialog.messages) {
                if (dialog.type.equals("notice") && message.id.equals(call.param("message_id"))) {
                    Object title = ((java.util.Map<?, ?>) message.metadata).get("title");
                    String link = earlier == null ? "" : "<p><a href=\"#\" onclick=\"Android.send(this.dataset.call)\" data-call='"
                            + escape(Json.write(Json.obj("method", "gSlideWindow", "url", "/notice/view?message_id=" + earlier.id,
                            "title", ((java.util.Map<?, ?>) earlier.metadata).get("title")))).replace("'", "&#39;") + "'>Earlier notice</a></p>";
                    return Response.html("<html><body><h1>" + escape(String.valueOf(title)) + "</h1><p>"
                            + escape(dialog.name) + " · " + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(message.dateline))
                            + "</p><p>" + escape(message.content) + "</p>" + link + "</body></html>");
                }
                earlier = message;
            }
        }
        throw ApiError.api(404, 40400, "No such notice");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
