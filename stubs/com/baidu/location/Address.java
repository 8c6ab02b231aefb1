// Stand-in for the Baidu location SDK's structured address (com.baidu.location.Address); the app reads
// only its full address text.
package com.baidu.location;

public class Address {
    /** The full address text, or null when none is known. */
    public final String address;

    public Address(String address) {
        this.address = address;
    }
}
