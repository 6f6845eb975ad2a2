/*
 * Decides which stored keywords fit a piece of text by comparing two products of per-feature
 * probabilities read from the tables that KeywordMatrixFactory fills. getPossibleKeywords
 * tokenizes the text with StatisticUtils and passes each keyword to useKeyword. useKeyword gets
 * the keyword's counter, then calls getPredictionsFromDB to get feature probabilities given the
 * keyword and given its absence. One JDBC connection and its prepared statements are opened in the
 * constructor and shared by every call. The keyword set, keyword counters and prediction maps are
 * cached per instance and never cleared.
 */
package com.cyteto.keywordstatistic;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeywordMatrix
{
  
  /**
   * Names of rows in the value table that hold the total document count for "de" and "en", read by
   * getAllAmountFromDB.
   */
  private static final String ALL_GERMAN_INFOBITS = "ALL_GERMAN_INFOBITS";
  private static final String ALL_ENGLISH_INFOBITS = "ALL_ENGLISH_INFOBITS";
  protected String _language;
  private PreparedStatement _psSelectKeywords = null;
  private PreparedStatement _psSelectFeatureWithMin = null;
  private PreparedStatement _psFoundCounter = null;
  private PreparedStatement _psGetAllAmount = null;
  private PreparedStatement _psCounterKeyword = null;
  
  /**
   * Maps keyword to a map of feature to Float probability of that feature among texts without the
   * keyword. getPredictionsFromDB fills it in the same step as _keywordPredictions.
   */
  private Map _keywordNegPredictions = new HashMap();
  private Map _keywordAmounts = new HashMap();
  /**
   * Strict lower bounds: a found row is used only when the keyword counter exceeds 25 and the
   * found counter exceeds 20.
   */
  private int _minKeywordCounter = 25;
  private int _minFoundCounter = 20;
  private Connection _con = null;
  
  /**
   * Null until getKeyWordList first runs. The caches are keyed by keyword alone, so they reflect
   * the language in effect when they were filled.
   */
  private Set _keywordSet = null;
  private Map _keywordPredictions  = new HashMap();
  /**
   * A failure while connecting or preparing is thrown as a RuntimeException with that failure as
   * its cause.
   */
  public KeywordMatrix(String dbName, String dbUser, String dbPasswd, String lang) {
    setLanguage(lang);
    try {
      Class.forName( "org.gjt.mm.mysql.Driver" );
      _con = DriverManager.getConnection(dbName, dbUser, dbPasswd );
      _psGetAllAmount = _con.prepareStatement( "SELECT value FROM value WHERE name=?" );
      _psSelectFeatureWithMin = _con.prepareStatement( "SELECT name, id, counter FROM feature " + "WHERE counter > ? AND name=? AND language=?" );
      _psFoundCounter = _con.prepareStatement( "SELECT found.counter AS c, feature.name AS f FROM found, feature, keyword " + "WHERE keyword.counter > ? " + "AND found.counter > ? " + "AND keyword.id = found.keyword " + "AND feature.id = found.feature " + "AND keyword.name=? " + "AND found.language=?" );
      _psCounterKeyword = _con.prepareStatement( "SELECT counter FROM keyword WHERE name = ? AND language=?" );
      _psSelectKeywords = _con.prepareStatement( "SELECT name FROM keyword WHERE language=?" );
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }
  /**
   * The returned list follows HashSet iteration order, so its order is not fixed between runs.
   */
  public List getPossibleKeywords(String text) throws Exception
  {
    Set featuresFromText = StatisticUtils.getTokens(text, _language );
    List list = new ArrayList();
    Set keywords = getKeyWordList();
    Iterator iter = keywords.iterator();
    while (iter.hasNext()) {
      String keyword = (String) iter.next();
      if (useKeyword(featuresFromText, keyword))
      list.add(keyword);
    }
    return list;
  }
  
  
  public void setLanguage(String lang) {
    _language = lang;
  }
  public void setMinKeyordCounter(int v) {
    _minKeywordCounter = v;
  }
  public void setMinFoundCounter(int v) {
    _minFoundCounter = v;
  }
  
  /**
   * Returns 0 when the value row is missing or its text does not parse as an int.
   */
  private int getAllAmountFromDB() throws Exception {
    int r = 0;
    if (_language.equals("de")) _psGetAllAmount.setString( 1, ALL_GERMAN_INFOBITS );
    else if (_language.equals("en")) _psGetAllAmount.setString( 1, ALL_ENGLISH_INFOBITS );
    ResultSet rs = _psGetAllAmount.executeQuery();
    if (rs.next()) {
      String result = rs.getString("value");
      try {
        r = Integer.parseInt(result);
      } catch (Exception ex) {}
    }
    return r;
  }
  
  /**
   * The first call for a keyword runs the queries and caches both maps. Later calls return the
   * cached positive map and ignore keywordCounter.
   */
  private Map getPredictionsFromDB(String keyword, int keywordCounter) throws Exception {
    
    
    if (_keywordPredictions.get(keyword) == null) {
      
      Map pred = new HashMap();
      Map negPred = new HashMap();
      _psFoundCounter.setInt( 1, _minKeywordCounter );
      _psFoundCounter.setInt( 2, _minFoundCounter );
      _psFoundCounter.setString( 3, keyword );
      _psFoundCounter.setString( 4, _language );
      
      
      ResultSet rs = _psFoundCounter.executeQuery();
      while (rs.next()) {
        int counter = rs.getInt("c");
        String feature = rs.getString("f");
        // Share of this keyword's documents that contain the feature; for example, a found counter
        // of 30 and a keyword counter of 120 give 0.25.
        float prediction = (counter*1.0f)/(keywordCounter*1.0f);
        // Values outside 0..1 are only printed and are still stored.
        if (prediction > 1 || prediction < 0)
        System.out.println("\t\t" + feature+":"+counter+"/"+keywordCounter+"="+prediction+"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        pred.put(feature,new Float(prediction));
        
        
        //calculate negative prediction:
        
        //number of featureApearances in all other keywords
        //get featureCounter:
        _psSelectFeatureWithMin.setInt(1, _minFoundCounter);
        _psSelectFeatureWithMin.setString(2, feature);
        _psSelectFeatureWithMin.setString(3, _language);
        ResultSet rsFeature = _psSelectFeatureWithMin.executeQuery();
        int featureCounter = 0;
        if (rsFeature.next())
        featureCounter = rsFeature.getInt("counter");
        // Worked example: featureCounter 50, counter 30, total 1000 and keywordCounter 120 give z
        // = 20, n = 880 and a negative prediction of about 0.0227.
        int z = featureCounter-counter;
        if (z < 0) z = 0;
        // The total is queried again for every feature row.
        int n = getAllAmountFromDB()-keywordCounter;
        float negPrediction = (z*1.0f)/(n*1.0f);
        
        if (negPrediction > 1 || negPrediction < 0)
        System.out.println("\t\t" + keyword + " " +feature+":"+z+"/"+n+"="+negPrediction + "," +featureCounter+"c"+counter+"!");
        
        negPred.put(feature, new Float(negPrediction));
      }
      // Stored even when empty, so a keyword with no qualifying rows is not queried again.
      _keywordPredictions.put(keyword, pred);
      _keywordNegPredictions.put(keyword, negPred);
    }
    return (Map) _keywordPredictions.get(keyword);
  }
  
  private Set getKeyWordList() throws Exception {
    if (_keywordSet == null) {
      _keywordSet = new HashSet();
      
      _psSelectKeywords.setString(1, _language);
      ResultSet rsmainkeywords = _psSelectKeywords.executeQuery();
      while( rsmainkeywords.next() ) {
        String kw = rsmainkeywords.getString( "name" );
        _keywordSet.add( kw );
      }
    }
    return _keywordSet;
  }
  
  /**
   * Only counters that were found are cached; a missing keyword returns 0 and is queried again on
   * the next call.
   */
  private int getKeywordAmount(String keyword) throws Exception {
    if (_keywordAmounts.get(keyword) == null) {
      
      _psCounterKeyword.setString( 1, keyword );
      _psCounterKeyword.setString( 2, _language );
      ResultSet dbCount = _psCounterKeyword.executeQuery();
      if( dbCount.next() ) {
        int count = dbCount.getInt( "counter" );
        _keywordAmounts.put( keyword, new Integer( count ) );
        return count;
      } else return 0;
    } else {
      return ( ( Integer ) _keywordAmounts.get( keyword ) ).intValue();
    }
  }
  
  /**
   * Multiplies p for each associated feature present in the text and 1 - p for each absent one,
   * once for each map. Example: predictions {a: 0.8, b: 0.3} with only a in the text give 0.8 *
   * 0.7 = 0.56. Negatives {a: 0.1, b: 0.2} give 0.1 * 0.8 = 0.08, so the keyword is chosen.
   */
  private boolean useKeyword(Set textFeatures, String keyword) throws Exception {
    int keywordCounter = getKeywordAmount(keyword);
    Map predictions = getPredictionsFromDB(keyword, keywordCounter);
    
    
    
    float product1 = 1.0f;
    boolean hasValues = false;
    Iterator iter = predictions.keySet().iterator();
    while (iter.hasNext()) {
      String feature = (String) iter.next();
      Float prediction = (Float) predictions.get(feature);
      hasValues = true;
      if ( textFeatures.contains(feature) ) { //feature appeared in textFeatures:
        product1 = product1 * prediction.floatValue();
      } else { //feature didn't appear in textFeatures:
        product1 = product1 * (1.0f - prediction.floatValue());
      }
    }
    
    // A keyword with no qualifying features scores 0, so it can never beat product0.
    if (!hasValues) product1 = 0.0f;
    // Never null here, because getPredictionsFromDB stores both maps together for the keyword.
    Map negPred = (Map) _keywordNegPredictions.get(keyword);
    float product0 = 1.0f;
    hasValues = false;
    iter = negPred.keySet().iterator();
    while (iter.hasNext()) {
      String feature = (String) iter.next();
      Float prediction = (Float) negPred.get(feature);
      hasValues = true;
      if ( textFeatures.contains( feature ) ) { //feature appeared in textFeatures:
        product0 = product0 * prediction.floatValue();
      } else { //feature didn't appear in textFeatures:
        product0 = product0 * (1.0f - prediction.floatValue());
      }
    }
    if (!hasValues) product0 = 0.0f;
    // A tie rejects the keyword.
    if (product1 > product0) return true; else return false;
  }
  
}
