package com.velnedor.strangerchat.randomchat;

public class COM_VELNEDOR_Utils2 {

    // At least 8 characters, with a letter and a digit among them.
    public static boolean isValidPassword(String password) {
        return password.matches("(?=.*[A-Za-z])(?=.*[0-9]).{8,}");
    }
}
