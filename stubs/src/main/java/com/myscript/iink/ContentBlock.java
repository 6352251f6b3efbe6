// Stand-in for MyScript iink's ContentBlock (type only).
package com.myscript.iink;

public class ContentBlock {
}
