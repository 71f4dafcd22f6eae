package unity.pfplugins.com.notificationRes;

public final class R {
    private R() {

    }

    public static final class drawable {
        private drawable() {
        }

        public static final int cat = 0x7f08008e;
        public static final int cat_w = 0x7f08008f;
        public static final int heart = 0x7f08010b;
        public static final int heart_w = 0x7f08010c;
    }
}
