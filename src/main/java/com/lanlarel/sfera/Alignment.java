/*
 * Three horizontal alignment choices: left, right and centered.
 */
package com.lanlarel.sfera;

enum Alignment {
  Left, 
  Right, 
  Center
}
