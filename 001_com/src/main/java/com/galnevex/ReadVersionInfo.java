/*
 * Prints the version attributes the JVM reports for this class's package as labelled, tab-aligned
 * lines.
 */
package com.galnevex;

public class ReadVersionInfo {
  public void print() {
    // Values come from the jar manifest, and any missing attribute is null, which prints as
    // "null".
    Package pack = ReadVersionInfo.class.getPackage();
    System.out.println("Name:\t\t\t" + pack.getName());
    System.out.println("Specification-Version:\t" + pack.getSpecificationVersion());
    System.out.println("Specification-Title:\t" + pack.getSpecificationTitle());
    System.out.println("Implementation-Vendor:\t" + pack.getImplementationVendor());
    System.out.println("Implementation-Version:\t" + pack.getImplementationVersion());
    System.out.println("Implementation-Title:\t" + pack.getImplementationTitle());
  }

  public static void main(String[] args) {
    ReadVersionInfo rvi = new ReadVersionInfo();
    rvi.print();
  }
}
