-- The member table of the app's server: UpdateProfile's statement updates it by memberid.
CREATE TABLE tblmember (
    memberid VARCHAR(50) PRIMARY KEY,
    fullname VARCHAR(100),
    gender VARCHAR(20),
    dob INT,
    commune VARCHAR(50),
    region VARCHAR(50),
    country VARCHAR(50),
    usertype VARCHAR(50),
    telephone VARCHAR(20),
    email VARCHAR(100),
    educationallevel VARCHAR(50),
    language VARCHAR(20)
);
