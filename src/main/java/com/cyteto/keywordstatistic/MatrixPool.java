/*
 * Keeps one KeywordMatrix per language code. Each is created on first request with the stored
 * connection settings and reused afterwards, so its caches and connection persist across calls.
 */
package com.cyteto.keywordstatistic;

import java.util.HashMap;
import java.util.Map;

public class MatrixPool
{
  private Map pool = new HashMap();
  private String _dbName, _dbUser, _dbPasswd;
  public MatrixPool( String dbName, String dbUser, String dbPasswd ) {
    _dbName = dbName;
    _dbUser = dbUser;
    _dbPasswd = dbPasswd;      
  }
  public KeywordMatrix getMatrix(String language) {
    KeywordMatrix matrix = (KeywordMatrix) pool.get(language);
    if (matrix == null) { //we haven't loaded a matrix for this language yet
      matrix = new KeywordMatrix(_dbName, _dbUser, _dbPasswd, language);
      pool.put(language, matrix);
    }
    return matrix;
  }
}
