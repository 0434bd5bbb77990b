package com.melratix;

// dashboard of a master distributor (user type 2): the upper tiers share the admin's dashboard
public class MasterDistributorActivity extends AdminActivity {
}
