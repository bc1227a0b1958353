// Plain stand-in of Google Play services' Plus API for running here: it signs in the one account named by the system properties google.account.id/.name/.email/.image.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    private static String account(String key, String def) {
        return System.getProperty("google.account." + key, def);
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? account("email", "google.user@example.com") : null;
        }

        /** The stand-in remembers no account choice, so there is nothing to clear. */
        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }

    public static final class People {
        /** The signed-in person, or null when the client is not connected or google.account.id is empty. */
        public Person getCurrentPerson(GoogleApiClient client) {
            String id = account("id", "g-1001");
            if (!client.isConnected() || id.isEmpty())
                return null;
            return new Person(id, account("name", "مستخدم جوجل"), account("image", ""));
        }
    }

    public static final class Person {
        private final String id, displayName, imageUrl;

        Person(String id, String displayName, String imageUrl) {
            this.id = id;
            this.displayName = displayName;
            this.imageUrl = imageUrl;
        }

        public String getId() {
            return id;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
