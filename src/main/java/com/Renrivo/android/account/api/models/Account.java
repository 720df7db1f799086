package com.Renrivo.android.account.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * A payment/customer account of a person, as the account service returns it.
 */
public class Account {

    /**
     * Gson reads any of the three key spellings. It writes "personId".
     */
    @SerializedName(value = "personId", alternate = {"PersonID", "personID"})
    private String personId;

    public String getPersonId() {
        return personId;
    }
}
