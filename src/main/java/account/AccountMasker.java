package account;

/** An account name for display with its middle hidden: "al***ce". */
public class AccountMasker {
    public static String mask(String name) {
        if (name == null || name.length() <= 4) {
            return name;
        }
        return name.substring(0, 2) + "***" + name.substring(name.length() - 2);
    }
}
