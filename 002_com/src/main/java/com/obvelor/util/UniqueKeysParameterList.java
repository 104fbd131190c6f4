package com.obvelor.util;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.util.HashSet;
import java.util.Set;

/**
 * @deprecated
 */
@Deprecated
public class UniqueKeysParameterList extends ParameterList {
  private Multiset<String> keys;
  private Set<String> dupesSeen;

  /**
   * @deprecated
   */
  @Deprecated
  public UniqueKeysParameterList() {
    super();
  }

  /**
   * @deprecated
   */
  @Deprecated
  public UniqueKeysParameterList(ParameterList parameterList) {
    super();

    this.keys = buildKeySet(parameterList);
    this.dupesSeen = new HashSet<>();

    parameterList.forEach(this::addParameter);

    // clean up after we are done building
    this.dupesSeen = null;
    this.keys = null;
  }

  /**
   * Adds all the given parameters, renaming keys that would collide (ignoring case)
   */
  @Override
  public void addAll(ParameterList newOnes) {
    keys = buildKeySet(newOnes);
    dupesSeen = buildDupesFromExisting(keys);

    super.addAll(newOnes);
    
    // clean up 
    dupesSeen = null;
    keys = null;
  }

  /**
   * Adds the new parameters at a particular index.
   * <p>
   * See {@link java.util.List#add(int, Object)} for full behavior details.
   */
  @Override
  public void addParameter(int index, Parameter parameter) throws ArrayIndexOutOfBoundsException {
    prepParameter(parameter);
    super.addParameter(index, parameter);
  }

  /**
   * Adds the new parameter to the end of the list, renaming its key if it already exists
   */
  @Override
  public void addParameter(Parameter parameter) {
    prepParameter(parameter);
    addParameterUnconditionally(parameter);
  }

  /**
   * Builds a set of all known Parameter keys or names
   */
  private Multiset<String> buildKeySet(ParameterList pl) {
    Multiset<String> ks = HashMultiset.create();
    pl.forEach(p -> ks.add(p.getKey().toUpperCase()));
    return ks;
  }

  /**
   * Builds a set of all duplicate keys from the currently known parameters
   */
  private Set<String> buildDupesFromExisting(Multiset<String> incomingKeys) {
    Set<String> dupes = new HashSet<>();
    forEach(p -> {
      String key = p.getKey().toUpperCase();
      if (incomingKeys.contains(key)) {
        dupes.add(key);
      }

      incomingKeys.add(key);
    });

    return dupes;
  }

  /**
   * Prepares a parameter to be added, giving it a unique key where needed.
   */
  private void prepParameter(Parameter param) {
    boolean shouldUpdateKey = false;

    if (keys != null) {
      // if {@code keys} is null, then we assume that we are operating under standard addParameters
      String key = param.getKey().toUpperCase();
      if (keys.count(key) > 1) {
        // check if this is a duplicate that we've seen and we need to remove it
        if (dupesSeen.contains(key)) {
          shouldUpdateKey = true;
          keys.remove(key);
        } else {
          dupesSeen.add(key);
        }
      }
    } else {
      if (containsKey(param.getKey())) {
        shouldUpdateKey = true;
      }
    }

    // if the key needs renaming, rename it and, when keys are tracked, add the new key to the pile
    if (shouldUpdateKey) {
      String newKey = getUniqueKeyName(param.getKey());
      param.setKey(newKey);
      if (keys != null) {
        keys.add(newKey.toUpperCase());
      }
    }
  }

  /**
   * Returns a unique key. If neither keys (when not null) nor this list contains the given key, that key will be returned. Otherwise a trailing
   * integer will be appended to it and that will be tested instead until a unique key is found.
   * 
   * @param key A given key to check from
   * @return A unique key based on given key
   */
  private String getUniqueKeyName(String key) {
    int suffix = 0;
    String uniqueKey = key;

    while (true) {
      // the parameter list itself is always checked; {@code keys} only when it is not null
      if ((keys != null && keys.contains(uniqueKey.toUpperCase())) || containsKey(uniqueKey)) {
        uniqueKey = key + '_' + ++suffix;
      } else {
        break;
      }
    }

    return uniqueKey;
  }
}
