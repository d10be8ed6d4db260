/*
 * Keeps a message's extensions as a sorted map packed into one Object array. The first size slots
 * hold the extension keys in binarySearch order and the next size slots hold their values, so key
 * i pairs with the value at size + i. put and get find keys with Arrays.binarySearch over the key
 * half; put either overwrites the value of a key it finds or calls insert to open a slot. equals
 * and hashCode walk both halves in order, and toString prints tag=value pairs.
 */
package com.squareup.tme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class ExtensionMap<T extends ExtendableMessage<?>> {
	
  /**
   * Capacity in pairs; the array length is always twice the pair capacity.
   */
  private static final int INITIAL_SIZE = 1;
  
  private Object[] data;
  
  private int size;

  public <E> ExtensionMap(Extension<T, E> extension, E value) {
    this.data = new Object[INITIAL_SIZE * 2];
    this.data[0] = extension;
    this.data[1] = value;
    this.size = 1;
  }
  
  @SuppressWarnings("unchecked")
  public ExtensionMap(ExtensionMap<T> extensionMap) {
    // Object[].clone copies only the array, so the key and value objects are shared with the
    // source map.
    this.data = extensionMap.data.clone();
    this.size = extensionMap.size;
  }

  private <E> void insert(Extension<T, E> extension, E value, int insertionPoint) {
    Object[] newData = this.data;
    // Grows when the array cannot hold size + 1 pairs, for example size 1 with length 2 needs 4
    // slots, so length doubles to 4.
    if (this.data.length < (this.size + 1) * 2) {
      Object[] newData2 = new Object[newData.length * 2];
      System.arraycopy(newData, 0, newData2, 0, insertionPoint);
      newData = newData2;
    }
	
    if (insertionPoint < this.size) {
      System.arraycopy(this.data, insertionPoint + this.size, newData, insertionPoint + this.size + 2, this.size - insertionPoint);
      System.arraycopy(this.data, insertionPoint, newData, insertionPoint + 1, this.size);
    } else {
      System.arraycopy(this.data, this.size, newData, this.size + 1, this.size);
    }
    ++this.size;
    this.data = newData;

    newData[insertionPoint] = extension;
    // size has already been incremented, so the value goes at the new size plus insertionPoint,
    // keeping the key-to-value offset.
    newData[this.size + insertionPoint] = value;
  }

  @Override
  public boolean equals(Object other) {
     if (!(other instanceof ExtensionMap)) {
         return false;
     }
    @SuppressWarnings("unchecked")
    ExtensionMap<T> o = (ExtensionMap<T>) other;
    if (this.size != o.size) {
        return false;
    }
    for (int i = 0, count = this.size * 2 ; i < count ; i++) {
      if (!this.data[i].equals(o.data[i])) {
        return false;
      }
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  public <E> E get(Extension<T, E> extension) {
    // Only the key half [0, size) is searched; a negative result means the extension is absent,
    // and null is returned.
    int index = Arrays.binarySearch(this.data, 0, this.size, extension);
    if (index < 0) return null;
    return (E) this.data[this.size + index];
  }

  public Extension<T, ?> getExtension(int i) {
    // Checked against size rather than the array length, since slots past the pairs are spare
    // capacity or values.
    if (i < 0 || i >= this.size) throw new IndexOutOfBoundsException("" + i);
    @SuppressWarnings("unchecked")
    Extension<T, ?> extension = (Extension<T, ?>) this.data[i];
    return extension;
  }

  public Object getExtensionValue(int i) {
    if (i < 0 || i >= this.size) throw new IndexOutOfBoundsException("" + i);
    return this.data[this.size + i];
  }

  public List<Extension<T, ?>> getExtensions() {
    ArrayList<Extension<T, ?>> result = new ArrayList<Extension<T, ?>>(this.size);  
    for (int i = 0; i < this.size; i++) {
      @SuppressWarnings("unchecked")
      Extension<T, ?> extension = (Extension<T, ?>) this.data[i];
      result.add(extension);
    }
    return Collections.unmodifiableList(result);
  }

  @Override
  public int hashCode() {
    int result = 0;
    for (int i = 0, count = this.size * 2 ; i < count ; i++) {
      // Each key and then each value is folded in, for example keys a, b and values x, y give
      // (((a*37+b)*37+x)*37+y).
      result = result * 37 + this.data[i].hashCode();
    }
    return result;
  }

  /** Creates or updates a map entry. */
  public <E> void put(Extension<T, E> extension, E value) {
    int index = Arrays.binarySearch(this.data, 0, this.size, extension);
    if (index >= 0) {
      this.data[this.size + index] = value;
    } else {
      // A miss returns -(insertion point) - 1, for example -3 gives insertion point 2, which keeps
      // the keys sorted.
      this.insert(extension, value, -(index + 1));
    }
  }

  public int size() {
    return this.size;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append("{");
    String separator = "";
    for (int i = 0; i < this.size; i++) {
      // Produces text like {5=foo, 7=bar}, using each extension's tag rather than the extension
      // object itself.
      result.append(separator).append(((Extension<?, ?>) this.data[i]).getTag()).append("=").append(this.data[this.size + i]);
      separator = ", ";
    }
    result.append("}");
    return result.toString();
  }
}
