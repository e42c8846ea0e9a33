/* Stand-in for the Baidu location SDK: only the type of a field that nothing constructs. */
package com.baidu.location;

public class GeofenceClient {
}
