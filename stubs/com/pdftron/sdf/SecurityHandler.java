// Stand-in for PDFTron PDFNet (a PDF renderer that can't be had here): the password a document is
// locked with when PDFDoc.save writes it. Permissions are taken and not enforced: the stand-in
// shows no content that they could restrict.
package com.pdftron.sdf;

public class SecurityHandler {

    private String mUserPassword = "";

    public void changeUserPassword(String password) {
        mUserPassword = password == null ? "" : password;
    }

    public void setPermission(int permission, boolean allowed) {
    }

    public String getUserPassword() {
        return mUserPassword;
    }
}
