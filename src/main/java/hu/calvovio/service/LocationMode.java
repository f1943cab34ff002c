package hu.calvovio.service;

/**
 * The modes that the charger and battery settings switch to. toString gives the stored preference
 * value; "2", "3" and "4" are also the values by which the reporting mode setting names modes 1 to
 * 3.
 */
public enum LocationMode {
    NONE("0"), STOP("1"), MODE1("2"), MODE2("3"), MODE3("4");

    private final String value;

    LocationMode(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
