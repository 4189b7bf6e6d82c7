package au.gov.welsarix.centrelink.mygovauthenticator;

/**
 * Data binding ids, as the data binding compiler would generate them.
 */
public class BR {
    public static final int _all = 0;

    public static final int busy = 1;

    public static final int vm = 2;
}
