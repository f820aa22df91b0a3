/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zenrivio.sslvpn.connection;

class ConnectionStub {
    
}
