/*
 * Jackson-serializable shape of the logged-in user for H5 pages. Field visibility ANY makes the
 * private fields themselves the JSON properties, so field names such as token_type and
 * familyexpand are the keys pages receive, and no getters are needed. The constructor fills the
 * identity fields and the associated persons; token type, insure identity and family entries stay
 * null until their setters run. Both nested types use the same field-based mapping.
 */
package com.neusoft.gopaylz.jtcweb.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;

/**
 * The logged-in user as H5 pages see it (LoginModel.transferUserToPersonInfo).
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class PersonInfo {
    private String name;
    private String idCardNo;
    private String nickName;
    private String phone;
    /**
     * Serialized under this exact name; renaming the field changes the key the pages read.
     */
    private String token_type;
    private String insureIdentity;
    private List<AssociatedPerson> associatedPersons;
    /**
     * The lowercase field name is the JSON key; renaming it changes the key as well.
     */
    private List<FamilyExpand> familyexpand;

    public PersonInfo(String name, String idCardNo, String nickName, String phone,
                      List<AssociatedPerson> associatedPersons) {
        this.name = name;
        this.idCardNo = idCardNo;
        this.nickName = nickName;
        this.phone = phone;
        this.associatedPersons = associatedPersons;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public void setInsureIdentity(String insureIdentity) {
        this.insureIdentity = insureIdentity;
    }

    /**
     * Returns the held list itself, so a caller that changes it changes what is later serialized.
     */
    public List<AssociatedPerson> getAssociatedPersons() {
        return associatedPersons;
    }

    public void setAssociatedPersons(List<AssociatedPerson> associatedPersons) {
        this.associatedPersons = associatedPersons;
    }

    public void setFamilyexpand(List<FamilyExpand> familyexpand) {
        this.familyexpand = familyexpand;
    }

    /** A person whose insurance the user holds (the selected SI person number). */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class AssociatedPerson {
        private String id;
        private String name;
        private String personNumber;

        /** id: the person's id-card number. */
        public AssociatedPerson(String id, String name, String personNumber) {
            this.id = id;
            this.name = name;
            this.personNumber = personNumber;
        }

        public String getId() {
            return id;
        }

        public String getPersonNumber() {
            return personNumber;
        }
    }

    /**
     * Has setters only, so its values leave the object only through serialization.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class FamilyExpand {
        private String aid;
        private String idCardNo;
        private String personNo;
        private String authLevel;

        public void setAid(String aid) {
            this.aid = aid;
        }

        public void setIdCardNo(String idCardNo) {
            this.idCardNo = idCardNo;
        }

        public void setPersonNo(String personNo) {
            this.personNo = personNo;
        }

        public void setAuthLevel(String authLevel) {
            this.authLevel = authLevel;
        }
    }
}
