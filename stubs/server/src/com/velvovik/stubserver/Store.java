package com.velvovik.stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's state: clients, app releases, teams with their libraries, accounts with
 * their devices, and the sessions and one-time keys handed out. Loaded from the data file
 * (accounts.json); changes live in memory only. Callers synchronize on the store.
 */
public class Store {

    /** Seconds a token lives. */
    public static final int TOKEN_LIFETIME = 24 * 3600;
    /** Seconds a second-verification or login key lives. */
    public static final int KEY_LIFETIME = 10 * 60;

    public static class Team {
        public int id;
        public String name;
        public String admin;
        public final List<Library> libraries = new ArrayList<>();
    }

    public static class Library {
        public int orgId;
        public int mountId;
        public String name;
        /** Null for a personal library. */
        public Team team;
        public Account owner;
        public long sizeTotal;
        public long addDateline;
        /** Logo URL (one of the default logos, or empty), description and storage point. */
        public String logo = "", description = "", storagePoint = "";
        /** Account name to role: owner, admin, editor or viewer. */
        public final Map<String, String> members = new LinkedHashMap<>();
    }

    public static class Device {
        public int id;
        /** The device id the app sends (Util.deviceUniqueId); empty for devices from the file. */
        public String uid = "";
        public String name;
        public String osName;
        public String osVersion;
        public long lastActivity;
        /** 1 allowed, 0 disabled. */
        public int state = 1;
    }

    public static class Account {
        public int id;
        public String account;
        public String password;
        public String name;
        public String email;
        public String phone;
        public Team team;
        /** 0 means no limit. */
        public int deviceLimit;
        /** When set, a password login must be confirmed with this code on the verification page. */
        public String secondVerifyCode;
        public Library personal;
        public final List<Device> devices = new ArrayList<>();
        /** Pinned items as the app reads them: type (1 favorite, 2 library), value, dateline. */
        public final List<Map<String, Object>> shortcuts = new ArrayList<>();
    }

    public static class Session {
        public String token;
        public String refreshToken;
        public String clientId;
        public Account account;
        public Device device;
        public long dateline;
        public long expires;
    }

    /** A one-time key: second verification (then device is the one to admit) or key login. */
    public static class Key {
        public String key;
        public Account account;
        public String clientId;
        public Device device;
        public long expires;
    }

    public static class App {
        public String name;
        public String version;
        public String filename;
        public String memo;
        public String url;
        /** The release's file: the file of that name beside the data file, if there is one. */
        public byte[] bytes = new byte[0];
    }

    /** A password-reset mail the server would send. */
    public static class Mail {
        public String to;
        public String text;
    }

    public final Map<String, String> clients = new LinkedHashMap<>();
    public final Map<String, App> apps = new LinkedHashMap<>();
    public final List<Team> teams = new ArrayList<>();
    public final List<Account> accounts = new ArrayList<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final Map<String, Session> refreshTokens = new LinkedHashMap<>();
    public final Map<String, Key> verifyKeys = new LinkedHashMap<>();
    public final Map<String, Key> loginKeys = new LinkedHashMap<>();
    public final List<Mail> outbox = new ArrayList<>();
    public final Settings settings = new Settings();
    public final Chat chat = new Chat(this);
    public final FileStore files = new FileStore();
    public final FavoriteStore favorites = new FavoriteStore();
    public Contacts contacts = new Contacts();
    public final TransferRoutes.Uploads uploads = new TransferRoutes.Uploads();
    public final DocConverter docs = new DocConverter();

    private final SecureRandom random = new SecureRandom();
    private int nextLibraryId = 1;
    private int nextDeviceId = 1;

    @SuppressWarnings("unchecked")
    public static Store load(Path dataFile) throws IOException {
        Map<String, Object> data = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        Store store = new Store();
        long now = now();
        for (Map<String, Object> client : list(data.get("clients"))) {
            store.clients.put(str(client.get("client_id")), str(client.get("client_secret")));
        }
        for (Map<String, Object> a : list(data.get("apps"))) {
            App app = new App();
            app.name = str(a.get("name"));
            app.version = str(a.get("version"));
            app.filename = str(a.get("filename"));
            app.memo = str(a.get("memo"));
            app.url = str(a.get("url"));
            Path file = dataFile.resolveSibling(app.filename);
            if (Files.isRegularFile(file)) {
                app.bytes = Files.readAllBytes(file);
            }
            store.apps.put(app.name, app);
        }
        for (Map<String, Object> t : list(data.get("teams"))) {
            Team team = new Team();
            team.id = store.teams.size() + 1;
            team.name = str(t.get("name"));
            team.admin = str(t.get("admin"));
            store.teams.add(team);
        }
        for (Map<String, Object> a : list(data.get("accounts"))) {
            Account account = new Account();
            account.id = store.accounts.size() + 1;
            account.account = str(a.get("account"));
            account.password = str(a.get("password"));
            account.name = str(a.get("name"));
            account.email = str(a.get("email"));
            account.phone = str(a.get("phone"));
            account.team = store.findTeam(str(a.get("team")));
            account.deviceLimit = (int) num(a.get("device_limit"));
            account.secondVerifyCode = str(a.get("second_verify_code"));
            for (Map<String, Object> d : list(a.get("devices"))) {
                Device device = store.newDevice();
                device.name = str(d.get("name"));
                device.osName = str(d.get("os_name"));
                device.osVersion = str(d.get("os_version"));
                device.state = d.containsKey("state") ? (int) num(d.get("state")) : 1;
                device.lastActivity = now;
                account.devices.add(device);
            }
            Library personal = store.newLibrary(account.name, null, account, now);
            personal.members.put(account.account, "owner");
            account.personal = personal;
            store.accounts.add(account);
        }
        for (Map<String, Object> t : list(data.get("teams"))) {
            Team team = store.findTeam(str(t.get("name")));
            for (Map<String, Object> l : list(t.get("libraries"))) {
                Library library = store.newLibrary(str(l.get("name")), team, null, now);
                library.sizeTotal = num(l.get("size_total"));
                Map<String, Object> members = (Map<String, Object>) l.get("members");
                if (members != null) {
                    for (Map.Entry<String, Object> member : members.entrySet()) {
                        library.members.put(member.getKey(), str(member.getValue()));
                        if ("owner".equals(str(member.getValue()))) {
                            library.owner = store.findAccount(member.getKey());
                        }
                    }
                }
                team.libraries.add(library);
                store.files.load(library.mountId, list(l.get("files")), library.owner, now);
            }
        }
        store.chat.load(data);
        store.contacts = Contacts.load(store, data);
        return store;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Makes a new release of the app known to the update check. */
    public synchronized void publishApp(String name, String version, String memo) {
        App app = apps.get(name);
        if (app == null) {
            app = new App();
            app.name = name;
            app.filename = name + ".apk";
            app.url = "";
            apps.put(name, app);
        }
        app.version = version;
        app.memo = memo;
    }

    public Team findTeam(String name) {
        for (Team team : teams) {
            if (team.name.equals(name)) {
                return team;
            }
        }
        return null;
    }

    public Account findAccount(String name) {
        for (Account account : accounts) {
            if (account.account.equalsIgnoreCase(name)
                    || (!account.email.isEmpty() && account.email.equalsIgnoreCase(name))
                    || (!account.phone.isEmpty() && account.phone.equals(name))) {
                return account;
            }
        }
        return null;
    }

    public Account findAccountByEmail(String email) {
        for (Account account : accounts) {
            if (!account.email.isEmpty() && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    /** The libraries the account may open: its own, then those of teams it is a member of. */
    public List<Library> librariesOf(Account account) {
        List<Library> result = new ArrayList<>();
        result.add(account.personal);
        for (Team team : teams) {
            for (Library library : team.libraries) {
                if (library.members.containsKey(account.account)) {
                    result.add(library);
                }
            }
        }
        return result;
    }

    /** The teams the account belongs to: its own team and those of libraries it was added to. */
    public List<Team> teamsOf(Account account) {
        List<Team> result = new ArrayList<>();
        if (account.team != null) {
            result.add(account.team);
        }
        for (Library library : librariesOf(account)) {
            if (library.team != null && !result.contains(library.team)) {
                result.add(library.team);
            }
        }
        return result;
    }

    public int memberCount(Team team) {
        int count = 0;
        for (Account account : accounts) {
            if (teamsOf(account).contains(team)) {
                count++;
            }
        }
        return count;
    }

    public Device newDevice() {
        Device device = new Device();
        device.id = nextDeviceId++;
        return device;
    }

    public Session newSession(Account account, String clientId, Device device) {
        Session session = new Session();
        session.token = randomKey();
        session.refreshToken = randomKey();
        session.clientId = clientId;
        session.account = account;
        session.device = device;
        session.dateline = now();
        session.expires = session.dateline + TOKEN_LIFETIME;
        sessions.put(session.token, session);
        refreshTokens.put(session.refreshToken, session);
        return session;
    }

    /** The live session of the token, or null. */
    public Session session(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session != null && session.expires < now()) {
            return null;
        }
        return session;
    }

    public void endSession(Session session) {
        sessions.remove(session.token);
        refreshTokens.remove(session.refreshToken);
    }

    public Key newKey(Map<String, Key> keys, Account account, String clientId, Device device) {
        Key key = new Key();
        key.key = randomKey();
        key.account = account;
        key.clientId = clientId;
        key.device = device;
        key.expires = now() + KEY_LIFETIME;
        keys.put(key.key, key);
        return key;
    }

    /** Removes and returns the key if it is live. */
    public Key takeKey(Map<String, Key> keys, String value) {
        Key key = value == null ? null : keys.remove(value);
        if (key != null && key.expires < now()) {
            return null;
        }
        return key;
    }

    public String randomKey() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The personal library of an account made after loading. */
    public Library newPersonalLibrary(Account account) {
        Library personal = newLibrary(account.name, null, account, now());
        personal.members.put(account.account, "owner");
        return personal;
    }

    Library newLibrary(String name, Team team, Account owner, long now) {
        Library library = new Library();
        library.orgId = nextLibraryId;
        library.mountId = nextLibraryId;
        nextLibraryId++;
        library.name = name;
        library.team = team;
        library.owner = owner;
        library.addDateline = now;
        return library;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object value) {
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<Map<String, Object>>();
    }

    private static String str(Object value) {
        return value == null ? "" : value.toString();
    }

    private static long num(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
