// Stand-in for the Facebook SDK's com.facebook.GraphResponse: the game reads nothing from it.
package com.facebook;

public class GraphResponse {
}
