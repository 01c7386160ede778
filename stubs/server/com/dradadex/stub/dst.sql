-- Data of the servers' stand-in (see StubServer) for its dst actions.

-- the distributor's profile fields beyond core.sql's (phone is the office telephone)
ALTER TABLE distributors ADD COLUMN IF NOT EXISTS business_reg VARCHAR(30);
ALTER TABLE distributors ADD COLUMN IF NOT EXISTS address_line2 VARCHAR(200);
ALTER TABLE distributors ADD COLUMN IF NOT EXISTS address_line3 VARCHAR(200);
ALTER TABLE distributors ADD COLUMN IF NOT EXISTS postal_code VARCHAR(20);
ALTER TABLE distributors ADD COLUMN IF NOT EXISTS city VARCHAR(40);
ALTER TABLE distributors ADD COLUMN IF NOT EXISTS country VARCHAR(40);
UPDATE distributors SET business_reg = '200301004521-K', address_line2 = 'Wisma Pantai', address_line3 = 'Level 3',
  postal_code = '10200', city = 'Georgetown', country = 'Malaysia' WHERE id = 1;
UPDATE distributors SET business_reg = '199801012345-A', address_line2 = 'Menara Ampang', address_line3 = 'Level 12',
  postal_code = '50450', city = 'Kuala Lumpur', country = 'Malaysia' WHERE id = 2;
UPDATE distributors SET business_reg = '200501067890-P', address_line2 = 'Plaza Selatan', address_line3 = 'Level 1',
  postal_code = '80000', city = 'Johor Bahru', country = 'Malaysia' WHERE id = 3;

-- the principal's contact numbers, shown to its distributors
ALTER TABLE principals ADD COLUMN IF NOT EXISTS mobile_telephone VARCHAR(30);
ALTER TABLE principals ADD COLUMN IF NOT EXISTS home_telephone VARCHAR(30);
UPDATE principals SET mobile_telephone = COALESCE(mobile_telephone, '012-2001001'),
  home_telephone = COALESCE(home_telephone, '03-2001000') WHERE id = 1;
UPDATE principals SET mobile_telephone = COALESCE(mobile_telephone, '012-2002001'),
  home_telephone = COALESCE(home_telephone, '03-2002000') WHERE id = 2;
