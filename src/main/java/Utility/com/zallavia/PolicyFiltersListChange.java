/*
 * A one-off MongoDB migration that walks every document in SYNC_POLICY and then in BACKUP_POLICY.
 * For each policy it first turns a single DBRef held in inclusionFilter into a one-element list.
 * It then copies a filterType from the first referenced INCLUSION_FILTER document onto the policy.
 * The only argument is a host:port pair spliced into the connection URI, and each document is
 * handled inside its own try blocks, so one failure is printed and the loop moves on.
 */
package Utility.com.zallavia;

import com.mongodb.BasicDBObject;
import com.mongodb.DBRef;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

public class PolicyFiltersListChange {

	/**
	 * Needs exactly one argument; with none, args[0] throws ArrayIndexOutOfBoundsException before
	 * any connection is made.
	 */
	public static void main(String[] args)throws Exception {
		System.out.println("mongo IP:Port:"+args[0]);
		
		// The database is named in the URI path, and getDatabase on the next statement reads it
		// back from there, so changing the target database only means editing this path.
		MongoClientURI mongoClientURI=new MongoClientURI("mongodb://<username>:<password>@"+args[0]+"/zallavia001");
		MongoClient mongoClient = new MongoClient(mongoClientURI);
	     MongoDatabase db = mongoClient.getDatabase(mongoClientURI.getDatabase());
	     System.out.println("connectivity success  ");
	     
	     MongoCollection syncPolicyColl=db.getCollection("SYNC_POLICY");
	     MongoCollection bkpPolicyColl=db.getCollection("BACKUP_POLICY");
	     MongoCollection filterColl=db.getCollection("INCLUSION_FILTER");
	     
	     // An unfiltered find, so every sync policy is visited; each update below matches on that
	     // document's own _id.
	     FindIterable<Document> syncPolicyList=syncPolicyColl.find();
	     for (Document syncPolicy : syncPolicyList) {
	    	 try {
	    		 System.out.println(syncPolicy.getString("policyName"));
	    			
	    			 // Only a bare DBRef is rewritten, so a value that is already a list skips
	    			 // this block, and a second run leaves migrated documents' shape as it is.
	    			 if(syncPolicy!=null && syncPolicy.get("inclusionFilter")!=null && syncPolicy.get("inclusionFilter") instanceof DBRef){
		    			 try{
		    				 DBRef filterDBRef=(DBRef) syncPolicy.get("inclusionFilter");
		    				 List<DBRef> inclusionFilters=new ArrayList<DBRef>();
		    				 inclusionFilters.add(filterDBRef);
		    				 
		    				 BasicDBObject syncPolicySearchQuery = new BasicDBObject();
		    				 syncPolicySearchQuery.append("_id", syncPolicy.get("_id"));
		    				 
		    				 BasicDBObject syncPolicyUpdateFields = new BasicDBObject();
		    				 BasicDBObject updateSyncPolicyQuery = new BasicDBObject();
		    				 // $set replaces only inclusionFilter; every other field of the policy
		    				 // is left as stored.
		    				 syncPolicyUpdateFields.append("inclusionFilter", inclusionFilters);
		    	        
		    				 updateSyncPolicyQuery.append("$set", syncPolicyUpdateFields);
		    				 syncPolicyColl.updateOne(syncPolicySearchQuery, updateSyncPolicyQuery);
		    				 // keep the in-memory document in step so the filter type step below sees a list
		    				 syncPolicy.put("inclusionFilter", inclusionFilters);
		    			 }catch(Exception e){
		    				 e.printStackTrace();
		    			 }
		    		 }
	    			 // Runs both for a value just wrapped above and for one that was already a
	    			 // list; a value of any other type fails the cast and is printed by the catch.
	    			 if(syncPolicy!=null && syncPolicy.get("inclusionFilter")!=null){
	    				 try{
		    				 List<DBRef> inclusionFilters=(List<DBRef>) syncPolicy.get("inclusionFilter");
		    				 String policyFilterType="";
		    				 // The first referenced filter that exists and has a filterType wins:
		    				 // with references [A, B], where A has no filterType and B has
		    				 // "exclusion", the result is "exclusion"; references to missing
		    				 // filter documents are skipped.
		    				 for (DBRef dbRef : inclusionFilters) {
		    					 BasicDBObject filterSearchQuery = new BasicDBObject();
		    					 filterSearchQuery.append("_id", dbRef.getId());
		    					 Document filter=(Document) filterColl.find(filterSearchQuery).first();
		    					 if(filter!=null &&  filter.get("filterType")!=null){
		    						 policyFilterType=filter.getString("filterType");
		    						 System.out.println("Filter type......."+policyFilterType);
		    						 break;
		    					 }
		    				 }
		    				
		    				 // A sync policy is written only when a type was found; otherwise the
		    				 // else branch changes just the local variable and the stored policy
		    				 // gets no filterType.
		    				 if(policyFilterType !=null && !policyFilterType.equals("") && !policyFilterType.equals(null)){
		    					 BasicDBObject syncPolicySearchQuery = new BasicDBObject();
		    	    			 syncPolicySearchQuery.append("_id", syncPolicy.get("_id"));
		    	    			 BasicDBObject syncPolicyUpdateFields = new BasicDBObject();
		    	    			 BasicDBObject updateSyncPolicyQuery = new BasicDBObject();
		    	    			 syncPolicyUpdateFields.append("filterType", policyFilterType);
		    	        
		    	    			 updateSyncPolicyQuery.append("$set", syncPolicyUpdateFields);
		    	    			 syncPolicyColl.updateOne(syncPolicySearchQuery, updateSyncPolicyQuery);
		    				 }else{
		    					 policyFilterType="inclusion";
		    				 }
		    				
		    			 }catch(Exception e){
		    				 e.printStackTrace();
		    			 }
	    			 }
	    	
	    	 }catch(Exception e) {
				e.printStackTrace();
			}
	     }
	     
	     // Same two stages as the sync pass, applied to backup policies, but with a different rule
	     // for a missing type.
	     FindIterable<Document> bkpPolicyList=bkpPolicyColl.find();
	     for (Document bkpPolicy : bkpPolicyList) {
	    	 try {
	    		 System.out.println(bkpPolicy.getString("policyName"));
	    			
	    			 if(bkpPolicy!=null && bkpPolicy.get("inclusionFilter")!=null && bkpPolicy.get("inclusionFilter") instanceof DBRef){
		    			 try{
		    				 DBRef filterDBRef=(DBRef) bkpPolicy.get("inclusionFilter");
		    				 List<DBRef> inclusionFilters=new ArrayList<DBRef>();
		    				 inclusionFilters.add(filterDBRef);
		    				 
		    				 BasicDBObject bkpPolicySearchQuery = new BasicDBObject();
		    				 bkpPolicySearchQuery.append("_id", bkpPolicy.get("_id"));
		    				 
		    				 BasicDBObject bkpPolicydUpdateFields = new BasicDBObject();
		    				 BasicDBObject updatebkpPolicyQuery = new BasicDBObject();
		    				 bkpPolicydUpdateFields.append("inclusionFilter", inclusionFilters);
		    	        
		    				 updatebkpPolicyQuery.append("$set", bkpPolicydUpdateFields);
		    				 bkpPolicyColl.updateOne(bkpPolicySearchQuery, updatebkpPolicyQuery);
		    				 // keep the in-memory document in step so the filter type step below sees a list
		    				 bkpPolicy.put("inclusionFilter", inclusionFilters);
		    			 }catch(Exception e){
		    				 e.printStackTrace();
		    			 }
		    		 }
	    			 if(bkpPolicy!=null && bkpPolicy.get("inclusionFilter")!=null){
	    				 System.out.println("inclusionFilter is not null...");
	    				 try{
		    				 List<DBRef> inclusionFilters=(List<DBRef>) bkpPolicy.get("inclusionFilter");
		    				 String policyFilterType="";
		    				 for (DBRef dbRef : inclusionFilters) {
		    					 BasicDBObject filterSearchQuery = new BasicDBObject();
		    					 filterSearchQuery.append("_id", dbRef.getId());
		    					 Document filter=(Document) filterColl.find(filterSearchQuery).first();
		    					 if(filter!=null &&  filter.get("filterType")!=null){
		    						 policyFilterType=filter.getString("filterType");
		    						 System.out.println("Filter type......."+policyFilterType);
		    						 break;
		    					 }
		    				 }
		    				 // Here an empty result becomes "inclusion", and the write below runs
		    				 // either way, so each backup policy that has an inclusionFilter and
		    				 // throws nothing gets a filterType.
		    				 if(policyFilterType ==null || policyFilterType.equalsIgnoreCase("") || policyFilterType.equals(null)){
		    					 policyFilterType="inclusion";
		    				 }
		    				 System.out.println("Filter type after......."+policyFilterType);
		    					 BasicDBObject bkpPolicySearchQuery = new BasicDBObject();
		    	    			 bkpPolicySearchQuery.append("_id", bkpPolicy.get("_id"));
		    	    			 BasicDBObject bkpPolicydUpdateFields = new BasicDBObject();
		    	    			 BasicDBObject updatebkpPolicyQuery = new BasicDBObject();
		    	    			 bkpPolicydUpdateFields.append("filterType", policyFilterType);
		    	        
		    	    			 updatebkpPolicyQuery.append("$set", bkpPolicydUpdateFields);
		    	    			 bkpPolicyColl.updateOne(bkpPolicySearchQuery, updatebkpPolicyQuery);
		    				
		    			 }catch(Exception e){
		    				 e.printStackTrace();
		    			 }
	    			 }
	    	
	    	 }catch(Exception e) {
				e.printStackTrace();
			}
	     }

	}

}
