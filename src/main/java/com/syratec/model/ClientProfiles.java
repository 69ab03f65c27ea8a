/*
 * Root of the profiles manifest: profiles in insertion order, with the list itself returned.
 */
package com.syratec.model;

import java.util.ArrayList;
import java.util.List;

public class ClientProfiles {
    private List<ClientProfile> profiles = new ArrayList<>();

    public void addClientProfile(ClientProfile profile) {
        profiles.add(profile);
    }

    public List<ClientProfile> getProfiles() {
        return profiles;
    }
}
