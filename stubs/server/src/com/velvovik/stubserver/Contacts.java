/*
 * Keeps departments with ids numbered from nextId, the role of each department added to a library,
 * the folder permission maps and the two permission sets. groupsOf creates an insertion-ordered
 * map for a library the first time it is asked for. load places every department from the data at
 * the top (parent 0) and then matches each library's "groups" names to departments by name. remove
 * drops a department, its library roles and, recursively, each department below it.
 */
package com.velvovik.stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The teams' contacts: departments (contact groups, nested by parent id, 0 the team's top) with
 * their members, and each member's contact settings. Loaded from "departments" of the teams in
 * the data file.
 */
public class Contacts {

    public static class Department {
        public int id;
        public Store.Team team;
        public int parentId;
        public String name;
        public final List<Store.Account> members = new ArrayList<>();
    }

    public final List<Department> departments = new ArrayList<>();
    /** Per library: the departments added to it, with their role (as Library.members). */
    public final Map<Store.Library, Map<Department, String>> libraryGroups = new java.util.HashMap<>();
    /** Per folder: the permissions set on it for members and departments, in place of their role's. */
    public final Map<FileStore.Entry, Map<Store.Account, List<String>>> memberFolderPermissions = new java.util.HashMap<>();
    public final Map<FileStore.Entry, Map<Department, List<String>>> groupFolderPermissions = new java.util.HashMap<>();
    /** Accounts allowed to create libraries / publish notices. */
    public final Set<Store.Account> createOrg = new HashSet<>();
    public final Set<Store.Account> publishNotice = new HashSet<>();
    private int nextId = 1;

    @SuppressWarnings("unchecked")
    static Contacts load(Store store, Map<String, Object> data) {
        Contacts contacts = new Contacts();
        Object teams = data.get("teams");
        for (Object t : teams instanceof List ? (List<Object>) teams : new ArrayList<>()) {
            Store.Team team = store.findTeam(String.valueOf(((Map<String, Object>) t).get("name")));
            Object departments = ((Map<String, Object>) t).get("departments");
            for (Object d : departments instanceof List ? (List<Object>) departments : new ArrayList<>()) {
                Department department = contacts.add(team, 0, String.valueOf(((Map<String, Object>) d).get("name")));
                for (Object member : (List<Object>) ((Map<String, Object>) d).get("members")) {
                    department.members.add(store.findAccount(String.valueOf(member)));
                }
            }
            Object libraries = ((Map<String, Object>) t).get("libraries");
            for (Object l : libraries instanceof List ? (List<Object>) libraries : new ArrayList<>()) {
                Object groups = ((Map<String, Object>) l).get("groups");
                for (Map.Entry<String, Object> group : groups instanceof Map
                        ? ((Map<String, Object>) groups).entrySet() : new HashSet<Map.Entry<String, Object>>()) {
                    contacts.groupsOf(team.libraries.get(((List<Object>) libraries).indexOf(l)))
                            .put(contacts.find(team, group.getKey()), String.valueOf(group.getValue()));
                }
            }
        }
        return contacts;
    }

    public Department add(Store.Team team, int parentId, String name) {
        Department department = new Department();
        department.id = nextId++;
        department.team = team;
        department.parentId = parentId;
        department.name = name;
        departments.add(department);
        return department;
    }

    public Department find(Store.Team team, String name) {
        for (Department department : departments) {
            if (department.team == team && department.name.equals(name)) {
                return department;
            }
        }
        return null;
    }

    public Map<Department, String> groupsOf(Store.Library library) {
        if (!libraryGroups.containsKey(library)) {
            libraryGroups.put(library, new java.util.LinkedHashMap<Department, String>());
        }
        return libraryGroups.get(library);
    }

    public Department find(Store.Team team, int id) {
        for (Department department : departments) {
            if (department.team == team && department.id == id) {
                return department;
            }
        }
        return null;
    }

    /** The department and all below it. */
    public void remove(Department department) {
        departments.remove(department);
        for (Map<Department, String> groups : libraryGroups.values()) {
            groups.remove(department);
        }
        for (Department child : new ArrayList<>(departments)) {
            if (child.team == department.team && child.parentId == department.id) {
                remove(child);
            }
        }
    }

    public List<Department> departmentsOf(Store.Account account) {
        List<Department> result = new ArrayList<>();
        for (Department department : departments) {
            if (department.members.contains(account)) {
                result.add(department);
            }
        }
        return result;
    }
}
