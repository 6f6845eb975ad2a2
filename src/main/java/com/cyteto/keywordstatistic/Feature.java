/*
 * Loads Feature records through Hibernate named queries and carries each one's name, counter and
 * session as bean properties. getFeature puts the name into a one-entry parameter map and passes
 * it to performQuery. performQuery builds one static SessionFactory from the default Hibernate
 * configuration on first use and opens a fresh session for each call. It binds every map entry as
 * a named parameter and returns the query's list, closing the session before the method exits.
 */
package com.cyteto.keywordstatistic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.Query;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

public class Feature
{
    private String _name;
    /**
     * Set only through setSession; performQuery never reads it and opens its own session instead.
     */
    private Session _session;
    private Integer _counter;
    private static SessionFactory _sessionFactory;
    /**
     * Returns the first row of the "featureByName" query, or null when no row matches. Any failure
     * is rethrown with the requested name in the message and the original exception as its cause.
     */
    public static Feature getFeature( String name ) throws Exception
    {
      Feature f = null;
      HashMap params = new HashMap();
      params.put( "name", name );
      try
      {
         List flist = performQuery( "featureByName", params );
         if ( flist.size() > 0 )
         f = (Feature) flist.get( 0 );
         return f;
      }
      catch ( Exception ex )
      {
         throw new Exception(
            "error loading infobit with name: " + name, ex );
      }
   }
      public static List performQuery(String name, Map parameters)
         throws Exception
      {
         Session sess = null;
         Query query = null;
         String param = null;
         try
         {
            // The factory is built on the first call and then reused by every later query.
            if (_sessionFactory == null)
               _sessionFactory = new Configuration().configure().buildSessionFactory();
            sess = _sessionFactory.openSession();
            query = sess.getNamedQuery(name);
            // Each key must be a String naming a parameter of the named query; its map value is
            // bound unchanged.
            Iterator iter = parameters.keySet().iterator();
            while (iter.hasNext())
            {
               param = (String) iter.next();
               query.setParameter(param, parameters.get(param));
            }
            return query.list();
         }
         catch (Exception ex)
         {
            throw ex;
         }
         finally
         {
            // Runs on success and on failure. sess is still null when building the factory or
            // opening the session failed, and then the close is skipped.
            if (sess != null) sess.close();
         }
      }
      public Session getSession() { return _session; }
      public String getName() { return _name; }
      public Integer getCounter() { return _counter; }
      public void setSession( Session session ) { _session = session; }
      public void setName( String name ) { _name = name; }
      public void setCounter( Integer c ) { _counter = c; }
}
