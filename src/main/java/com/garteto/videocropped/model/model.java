/*
 * Declares an empty public class in the model package, with no members.
 */
package com.garteto.videocropped.model;

public class model {

}
